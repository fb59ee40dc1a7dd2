/*
 * Shows a modal choice between two deployment environments and returns the outcome as a single
 * flag. One remembered state value holds the pick. Both option rows and their radio buttons write
 * to it, every checked and selected flag reads from it, and the confirm button acts only once it
 * is set. Nothing is reported until confirm is pressed. The dialog holds no state of its own that
 * hides it, so removing it after the callback is up to the caller.
 */
package com.welvavex.kmp.compose.ui.content.login

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusRadioButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * Dialog for FedRAMP deployment environment selection: Standard or GovSec.
 *
 * The dialog cannot be dismissed; confirming reports whether GovSec was chosen.
 */
@Composable
fun GovSecDialog(
  onConfirm: (Boolean) -> Unit,
) {
  // Starts as null so neither option is preselected. remember keeps the choice across
  // recompositions but drops it when this composable leaves composition, so showing the dialog
  // again starts from null.
  var selectedEnvironment by remember { mutableStateOf<DeploymentEnvironment?>(null) }

  // The empty onDismissRequest and both dismiss flags set to false make back presses and outside
  // taps do nothing, which leaves onConfirm as the only way a result comes out.
  Dialog(
    onDismissRequest = { /* Cannot dismiss - must make a selection */ },
    properties =
      DialogProperties(
        dismissOnBackPress = false,
        dismissOnClickOutside = false,
      ),
  ) {
    // Dialog draws its content without a container, so this Surface supplies the card shape and
    // background colour behind the column.
    Surface(
      shape = ModusTheme.shapes.listCard,
      color = ModusTheme.colors.surfaceContainerLowest,
    ) {
      Column(
        modifier = Modifier.fillMaxWidth().padding(24.dp),
      ) {
        // Title
        Text(
          text = text(SharedRes.strings.fedramp_dialog_title),
          style = ModusTheme.typography.h4,
          fontWeight = FontWeight.Bold,
          color = ModusTheme.colors.onSurface,
        )

        Spacer(Modifier.height(20.dp))

        // Standard option
        Row(
          modifier =
            Modifier.fillMaxWidth().selectable(
              selected = selectedEnvironment == DeploymentEnvironment.STANDARD,
              onClick = { selectedEnvironment = DeploymentEnvironment.STANDARD },
              role = androidx.compose.ui.semantics.Role.RadioButton,
            ),
          verticalAlignment = Alignment.CenterVertically,
        ) {
          // The radio button and the selectable Row around it both set STANDARD, so tapping either
          // the circle or the label selects it. Tapping it again writes the same value and changes
          // nothing.
          ModusRadioButton(
            modifier = Modifier.kmpTestTag("StandardRadioButton"),
            checked = selectedEnvironment == DeploymentEnvironment.STANDARD,
            onCheckedChange = { selectedEnvironment = DeploymentEnvironment.STANDARD },
          )
          // The label is the bold option name, then a space, then the plain description. They are
          // built as one annotated string so the text wraps as a single paragraph beside the
          // button.
          Text(
            text =
              buildAnnotatedString {
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                  append(text(SharedRes.strings.fedramp_option_standard))
                }
                append(" ")
                append(text(SharedRes.strings.fedramp_option_standard_description))
              },
            style = ModusTheme.typography.body,
            color = ModusTheme.colors.onSurface,
            modifier = Modifier.padding(start = 8.dp, top = 2.dp),
          )
        }

        Spacer(Modifier.height(12.dp))

        // GovSec option
        Row(
          modifier =
            Modifier.fillMaxWidth().selectable(
              selected = selectedEnvironment == DeploymentEnvironment.GOVSEC,
              onClick = { selectedEnvironment = DeploymentEnvironment.GOVSEC },
              role = androidx.compose.ui.semantics.Role.RadioButton,
            ),
          verticalAlignment = Alignment.CenterVertically,
        ) {
          // This row mirrors the Standard row with GOVSEC. The two options exclude each other only
          // because both compare against the same single state value. For example, picking GovSec
          // after Standard makes the Standard checks false on the next recomposition.
          ModusRadioButton(
            modifier = Modifier.kmpTestTag("GovSecRadioButton"),
            checked = selectedEnvironment == DeploymentEnvironment.GOVSEC,
            onCheckedChange = { selectedEnvironment = DeploymentEnvironment.GOVSEC },
          )
          Text(
            text =
              buildAnnotatedString {
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                  append(text(SharedRes.strings.fedramp_option_govsec))
                }
                append(" ")
                append(text(SharedRes.strings.fedramp_option_govsec_description))
              },
            style = ModusTheme.typography.body,
            color = ModusTheme.colors.onSurface,
            modifier = Modifier.padding(start = 8.dp, top = 2.dp),
          )
        }

        Spacer(Modifier.height(20.dp))

        // Note
        Text(
          text = text(SharedRes.strings.fedramp_selection_note),
          style = ModusTheme.typography.body,
          color = ModusTheme.colors.onSurface,
        )

        // The confirm button below stays disabled while the selection is null. Its onClick still
        // guards with a null-safe let, then maps the enum to a Boolean that is true only for
        // GOVSEC, so choosing STANDARD reports false.
        Spacer(Modifier.height(20.dp))

        // Confirm button
        ModusButton(
          text = text(SharedRes.strings.confirm),
          style = ButtonStyle.PRIMARY,
          enabled = selectedEnvironment != null,
          onClick = {
            selectedEnvironment?.let { env ->
              onConfirm(env == DeploymentEnvironment.GOVSEC)
            }
          },
          modifier = Modifier.align(Alignment.End).kmpTestTag("GovSecDialogConfirm"),
        )
      }
    }
  }
}
