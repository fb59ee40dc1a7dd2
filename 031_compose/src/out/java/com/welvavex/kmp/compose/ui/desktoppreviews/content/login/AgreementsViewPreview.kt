/*
 * Supplies fixed sample data and a desktop preview function so AgreementsView can be rendered in
 * the IDE without the rest of the app. The top-level agreements list is built once and is read
 * both by AgreementsViewPreview and by ComposableSingletonsAgreementsViewPreview in the same
 * package, so editing it changes both renderings. Control goes from the preview tooling into
 * AgreementsViewPreview. That function wraps the view in DesktopPreviewLayout and passes it the
 * list, a fixed checkedState and two callbacks. The callbacks only print to standard output.
 */
package com.welvavex.kmp.compose.ui.desktoppreviews.content.login

import androidx.compose.desktop.ui.tooling.preview.Preview
import androidx.compose.runtime.Composable
import com.welvavex.data.model.Agreement
import com.welvavex.kmp.compose.ui.content.login.AgreementsView
import com.welvavex.kmp.compose.ui.desktoppreviews.DesktopPreviewLayout

/**
 * This is a public top-level val, so on the JVM it is a static field of this file's facade class,
 * set when that class is first loaded; the singleton object in the sibling file reads it the same
 * way. The view gets one long, one short and one medium text. Each text starts with a heading line
 * and a blank line, then has paragraphs joined by "\n\n": eight in the first, one in the second
 * and four in the third. The first text ends with no trailing newline, while the other two end
 * with a single "\n". Each id is a distinct string, and that id is what the accept callback
 * prints.
 */
val agreements = listOf(
    Agreement(
        id = "AgreementId1",
        name = "Agreement 1",
        text =
        "This is Agrement 1. \n\n" +
                "Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. A arcu cursus vitae congue mauris rhoncus. Diam maecenas sed enim ut. Velit euismod in pellentesque massa placerat duis ultricies lacus. Aliquam eleifend mi in nulla posuere sollicitudin aliquam ultrices sagittis. Sodales ut eu sem integer vitae justo eget magna. Sed velit dignissim sodales ut eu sem integer vitae justo. At erat pellentesque adipiscing commodo elit at. Egestas tellus rutrum tellus pellentesque eu tincidunt. Amet nisl suscipit adipiscing bibendum est ultricies integer quis.\n\n" +
                "Vulputate sapien nec sagittis aliquam malesuada. Sapien et ligula ullamcorper malesuada proin libero nunc consequat interdum. Dis parturient montes nascetur ridiculus. Volutpat blandit aliquam etiam erat. Lacinia at quis risus sed vulputate odio. Etiam erat velit scelerisque in dictum non consectetur. Faucibus turpis in eu mi bibendum. Tellus in metus vulputate eu scelerisque felis. Porttitor massa id neque aliquam. Pellentesque id nibh tortor id.\n\n" +
                "Neque aliquam vestibulum morbi blandit cursus risus at. Orci sagittis eu volutpat odio. Adipiscing elit duis tristique sollicitudin. Id semper risus in hendrerit gravida rutrum. Pellentesque elit eget gravida cum sociis natoque penatibus et. Erat imperdiet sed euismod nisi porta lorem mollis aliquam. Et netus et malesuada fames ac. Tortor pretium viverra suspendisse potenti. Quis commodo odio aenean sed adipiscing diam. Ultricies integer quis auctor elit. Potenti nullam ac tortor vitae purus faucibus ornare suspendisse. Aliquam malesuada bibendum arcu vitae elementum. Ultrices sagittis orci a scelerisque purus. Tristique magna sit amet purus gravida quis blandit. Lacus sed turpis tincidunt id aliquet. Amet consectetur adipiscing elit ut. Et pharetra pharetra massa massa ultricies mi quis.\n\n" +
                "Quam adipiscing vitae proin sagittis nisl rhoncus. Arcu risus quis varius quam quisque id diam vel quam. Ipsum nunc aliquet bibendum enim facilisis gravida neque convallis a. Eu facilisis sed odio morbi. Mattis aliquam faucibus purus in massa tempor nec feugiat nisl. Dignissim sodales ut eu sem integer vitae justo eget. At consectetur lorem donec massa sapien. Euismod in pellentesque massa placerat duis ultricies lacus sed. Accumsan in nisl nisi scelerisque eu ultrices. Bibendum at varius vel pharetra vel turpis nunc eget. Diam maecenas sed enim ut sem viverra aliquet eget sit. Velit sed ullamcorper morbi tincidunt ornare massa. Vulputate mi sit amet mauris commodo.\n\n" +
                "Aliquam nulla facilisi cras fermentum odio. Dui faucibus in ornare quam viverra orci sagittis eu volutpat. Ut faucibus pulvinar elementum integer enim. Augue interdum velit euismod in pellentesque massa. Arcu odio ut sem nulla pharetra diam sit amet. Elementum eu facilisis sed odio morbi quis commodo. Mauris ultrices eros in cursus turpis massa. Leo duis ut diam quam. Pulvinar mattis nunc sed blandit libero volutpat sed cras ornare. Amet nulla facilisi morbi tempus. Gravida arcu ac tortor dignissim convallis aenean et. Dui sapien eget mi proin sed libero enim sed. Lacinia quis vel eros donec ac odio tempor orci. Facilisis mauris sit amet massa. Nisl suscipit adipiscing bibendum est ultricies integer quis auctor. Quam pellentesque nec nam aliquam sem et tortor consequat id.\n\n" +
                "Hac habitasse platea dictumst quisque sagittis. Sagittis eu volutpat odio facilisis mauris sit. Pulvinar neque laoreet suspendisse interdum consectetur libero id faucibus nisl. Eleifend donec pretium vulputate sapien nec sagittis aliquam. Velit aliquet sagittis id consectetur. Quis lectus nulla at volutpat diam ut venenatis tellus. Donec pretium vulputate sapien nec. Elit scelerisque mauris pellentesque pulvinar pellentesque. Auctor neque vitae tempus quam pellentesque nec nam aliquam. At ultrices mi tempus imperdiet. Feugiat nisl pretium fusce id velit ut tortor. Dis parturient montes nascetur ridiculus mus mauris vitae ultricies. In arcu cursus euismod quis viverra nibh cras. Ac tortor dignissim convallis aenean et. Et molestie ac feugiat sed lectus vestibulum. Sed faucibus turpis in eu mi bibendum neque. Faucibus interdum posuere lorem ipsum dolor sit amet. Quam vulputate dignissim suspendisse in est ante in nibh mauris. Facilisi morbi tempus iaculis urna id volutpat lacus laoreet.\n\n" +
                "Integer vitae justo eget magna fermentum iaculis eu. Aliquam eleifend mi in nulla. Porta non pulvinar neque laoreet suspendisse interdum consectetur libero id. Ornare massa eget egestas purus viverra accumsan in nisl nisi. Ut etiam sit amet nisl. Arcu cursus euismod quis viverra nibh cras pulvinar mattis nunc. Morbi enim nunc faucibus a pellentesque sit amet porttitor eget. Neque vitae tempus quam pellentesque nec nam aliquam. Id volutpat lacus laoreet non curabitur gravida arcu. Nibh venenatis cras sed felis eget velit aliquet sagittis. Tortor at risus viverra adipiscing at. Pharetra et ultrices neque ornare aenean euismod elementum nisi quis.\n\n" +
                "Amet nisl suscipit adipiscing bibendum est ultricies. Ullamcorper morbi tincidunt ornare massa eget egestas purus. Auctor neque vitae tempus quam pellentesque nec nam aliquam. Dolor sit amet consectetur adipiscing elit pellentesque habitant. Ante metus dictum at tempor commodo ullamcorper a lacus. Donec pretium vulputate sapien nec sagittis aliquam malesuada bibendum arcu. Justo eget magna fermentum iaculis. Sit amet tellus cras adipiscing enim eu turpis. Felis eget nunc lobortis mattis aliquam. Varius duis at consectetur lorem donec massa sapien. Odio eu feugiat pretium nibh. Massa tempor nec feugiat nisl pretium fusce id velit. Maecenas accumsan lacus vel facilisis volutpat est velit egestas dui. Ut tortor pretium viverra suspendisse. Pellentesque eu tincidunt tortor aliquam. Ut faucibus pulvinar elementum integer enim neque volutpat ac. Eget sit amet tellus cras. Phasellus faucibus scelerisque eleifend donec pretium vulputate sapien nec sagittis. Tellus pellentesque eu tincidunt tortor aliquam. Felis bibendum ut tristique et egestas quis ipsum suspendisse ultrices."
    ),
    Agreement(
        id = "AgreementId2",
        name = "Agreement 2",
        text =
        "This is Agrement 2. \n\n" +
                "Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. A arcu cursus vitae congue mauris rhoncus. Diam maecenas sed enim ut. Velit euismod in pellentesque massa placerat duis ultricies lacus. Aliquam eleifend mi in nulla posuere sollicitudin aliquam ultrices sagittis. Sodales ut eu sem integer vitae justo eget magna. Sed velit dignissim sodales ut eu sem integer vitae justo. At erat pellentesque adipiscing commodo elit at. Egestas tellus rutrum tellus pellentesque eu tincidunt. Amet nisl suscipit adipiscing bibendum est ultricies integer quis.\n"
    ),
    Agreement(
        id = "AgreementId3",
        name = "Agreement 3",
        text =
        "This is Agrement 3. \n\n" +
                "Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. A arcu cursus vitae congue mauris rhoncus. Diam maecenas sed enim ut. Velit euismod in pellentesque massa placerat duis ultricies lacus. Aliquam eleifend mi in nulla posuere sollicitudin aliquam ultrices sagittis. Sodales ut eu sem integer vitae justo eget magna. Sed velit dignissim sodales ut eu sem integer vitae justo. At erat pellentesque adipiscing commodo elit at. Egestas tellus rutrum tellus pellentesque eu tincidunt. Amet nisl suscipit adipiscing bibendum est ultricies integer quis.\n\n" +
                "Vulputate sapien nec sagittis aliquam malesuada. Sapien et ligula ullamcorper malesuada proin libero nunc consequat interdum. Dis parturient montes nascetur ridiculus. Volutpat blandit aliquam etiam erat. Lacinia at quis risus sed vulputate odio. Etiam erat velit scelerisque in dictum non consectetur. Faucibus turpis in eu mi bibendum. Tellus in metus vulputate eu scelerisque felis. Porttitor massa id neque aliquam. Pellentesque id nibh tortor id.\n\n" +
                "Neque aliquam vestibulum morbi blandit cursus risus at. Orci sagittis eu volutpat odio. Adipiscing elit duis tristique sollicitudin. Id semper risus in hendrerit gravida rutrum. Pellentesque elit eget gravida cum sociis natoque penatibus et. Erat imperdiet sed euismod nisi porta lorem mollis aliquam. Et netus et malesuada fames ac. Tortor pretium viverra suspendisse potenti. Quis commodo odio aenean sed adipiscing diam. Ultricies integer quis auctor elit. Potenti nullam ac tortor vitae purus faucibus ornare suspendisse. Aliquam malesuada bibendum arcu vitae elementum. Ultrices sagittis orci a scelerisque purus. Tristique magna sit amet purus gravida quis blandit. Lacus sed turpis tincidunt id aliquet. Amet consectetur adipiscing elit ut. Et pharetra pharetra massa massa ultricies mi quis.\n\n" +
                "Quam adipiscing vitae proin sagittis nisl rhoncus. Arcu risus quis varius quam quisque id diam vel quam. Ipsum nunc aliquet bibendum enim facilisis gravida neque convallis a. Eu facilisis sed odio morbi. Mattis aliquam faucibus purus in massa tempor nec feugiat nisl. Dignissim sodales ut eu sem integer vitae justo eget. At consectetur lorem donec massa sapien. Euismod in pellentesque massa placerat duis ultricies lacus sed. Accumsan in nisl nisi scelerisque eu ultrices. Bibendum at varius vel pharetra vel turpis nunc eget. Diam maecenas sed enim ut sem viverra aliquet eget sit. Velit sed ullamcorper morbi tincidunt ornare massa. Vulputate mi sit amet mauris commodo.\n"
    )
)

@Preview
@Composable
fun AgreementsViewPreview() {
    // DesktopPreviewLayout takes the view as its trailing composable lambda, so AgreementsView is
    // emitted inside whatever that layout draws. The singleton lambda in
    // ComposableSingletonsAgreementsViewPreview makes the same AgreementsView call without this
    // wrapper. The two renderings can therefore differ in their surroundings while showing the
    // same content.
    DesktopPreviewLayout {
        // Every argument is a literal or a simple lambda, so the preview shows one static state.
        // checkedState stays 0 because nothing here holds or updates a new value, and clicks
        // cannot change what is passed in. onAcceptClicked receives an Agreement from the view and
        // prints its id; if the view hands back the second entry, the printed line is
        // AgreementId2. onDecline takes no argument and prints Declined. Neither callback changes
        // any state.
        AgreementsView(
            agreements = agreements,
            checkedState = 0,
            onAcceptClicked = { agreement ->
                println(agreement.id)
            },
            onDecline = {
                println("Declined")
            }
        )
    }
}
