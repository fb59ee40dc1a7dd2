package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.GenericDropDownMenu
import kotlin.math.roundToInt

// Content of the account selector box: the logo, the outlined spinner button,
// the account drop-down menu and a spacer sized from the box width.
@Composable
private fun BoxWithConstraintsScope.userAccountSelectContent(
    showAccountListDropdown: MutableState<Boolean>,
    selectedAccount: MutableState<String>
) {
    // Despite its name, boxHeight holds the box's maxWidth, so the button, the menu and the spacer
    // all size from the available width.
    val boxHeight = this.maxWidth
    Column(
        modifier = Modifier
            .padding(
                top = 48.dp
            ),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(20.dp, Alignment.CenterVertically)
    ) {
        OneMobileLogoView()

        // Each click flips the same state the menu reads through showDropDown, so one click opens
        // the menu and the next closes it.
        OutlinedButton(
            onClick = { showAccountListDropdown.value = !showAccountListDropdown.value },
            modifier = Modifier
                .width(boxHeight)
                .kmpTestTag("accountListSpinnerButton"),
            colors = ButtonDefaults.outlinedButtonColors(
                backgroundColor = Color.Transparent,
                contentColor = ModusTheme.colors.onSurface
            )
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text =  "",
                    style = MaterialTheme.typography.subtitle1.copy(
                        fontWeight = FontWeight.W600
                    )
                )
                Icon(
                    imageVector = Icons.Filled.ArrowDropDown,
                    contentDescription= "Select Account"
                )
            }
        }

        // Uses the same width as the button so the list lines up under it.
        GenericDropDownMenu(
            selectedText = "",
            data = listOf("Account 1", "Account 2", "Account 3", "Account 4", "Account 5"),
            onSelect = { onAccountSelected(showAccountListDropdown, selectedAccount, it) },
            showDropDown = showAccountListDropdown,
            modifier = Modifier
                .width(boxHeight)
                .kmpTestTag("accountListDropDown")
        )

        // Rounds the box width to whole dp before dividing, so the spacer scales with width. For
        // example, a 300.4dp width rounds to 300, and 300 / 2.5 gives 120.dp.
        val dropDownPadding = (boxHeight.value.roundToInt() / 2.5).dp

        // Size sets both dimensions, so this spacer is square.
        Spacer(modifier = Modifier.size(dropDownPadding))
    }
}
