/*
 * Draws one signature attachment as a square tile in a lazy list. Once the attachment is
 * downloaded, the tile shows the supplied bitmap. Before that, it shows a centred download icon. A
 * translucent label with the signature's name sits across the bottom of the tile. A tap on the
 * tile passes the event callback, the attachment and the shared dialog-visibility state to
 * openSignatureDialog. A tap on the download icon passes the callback and attachment to
 * downloadSignatureAttachment. Both calls run in coroutines on Dispatchers.Default.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.signature

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The class implements the composable LazyItemScope function type, so an instance can be handed
 * directly to a lazy list as item content. The bitmap is drawn only when the attachment reports it
 * is downloaded.
 */
internal class SignatureAttachmentItem(
    private val onUiEvent: (AttributeEditorUiEvent) -> Unit,
    private val signatureAttachment: SignatureAttachmentDisplayItem,
    private val showSignatureDialog: MutableState<Boolean>,
    private val image: ImageBitmap
) : @Composable LazyItemScope.() -> Unit {

    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // The padding comes before the background, so the white fill covers only the inner area.
        // For example, 180dp minus 10dp on each side leaves 160dp, and children that ask for 180dp
        // are held to those 160dp.
        Row(
            modifier = Modifier
                .size(180.dp)
                .padding(10.dp)
                .background(Color.White)
                .kmpTestTag("signatureAttachmentListItem"),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Box(
                modifier = Modifier
                    .size(180.dp)
                    .clickable {
                        // A fresh scope on Dispatchers.Default runs the dialog call off the main
                        // thread, so the click handler returns at once.
                        CoroutineScope(Dispatchers.Default).launch {
                            openSignatureDialog(
                                onUiEvent,
                                signatureAttachment,
                                showSignatureDialog
                            )
                        }
                    },
                contentAlignment = Alignment.TopStart
            ) {

                if (signatureAttachment.isDownloaded()) {
                    Image(
                        bitmap = image,
                        contentDescription = "Signature Attachment",
                        modifier = Modifier.size(180.dp),
                        contentScale = ContentScale.Fit
                    )
                } else {
                    // This icon has its own clickable nested inside the tile's. Taps on the icon
                    // start a download instead of opening the dialog.
                    Image(
                        painterResource(SharedRes.images.ic_download),
                        contentDescription = "Attachment yet to download",
                        Modifier
                            .size(100.dp)
                            .align(Alignment.Center)
                            .clickable {
                                CoroutineScope(Dispatchers.Default).launch {
                                    downloadSignatureAttachment(
                                        onUiEvent,
                                        signatureAttachment
                                    )
                                }
                            }
                    )
                }

                // The label is aligned to the Box's bottom edge and drawn after the image, so it
                // overlays the lower part of the picture or icon.
                Text(
                    text = signatureAttachment.signatureLabel,
                    modifier = Modifier
                        .width(180.dp)
                        .align(Alignment.BottomCenter)
                        .background(ModusTheme.colors.secondary.copy(alpha = 0.6f))
                        .padding(5.dp),
                    color = ModusTheme.colors.onSecondary,
                    style = ModusTheme.typography.h5,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }

}
