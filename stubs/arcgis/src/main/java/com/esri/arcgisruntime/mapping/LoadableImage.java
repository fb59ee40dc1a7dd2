// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): an item's thumbnail: a plain placeholder image, one solid colour per item.
package com.esri.arcgisruntime.mapping;

import com.esri.arcgisruntime.internal.LoadableBase;
import javafx.scene.image.Image;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public final class LoadableImage extends LoadableBase {
    private final String key;
    private byte[] bytes;

    public LoadableImage(String key) {
        this.key = key == null ? "" : key;
    }

    @Override
    protected void onLoad() throws Exception {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        java.awt.Color color = java.awt.Color.getHSBColor((key.hashCode() & 0xFFFF) / 65535f, 0.45f, 0.85f);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        bytes = out.toByteArray();
    }

    /** The PNG bytes (loads first). */
    public byte[] getByteArray() {
        loadAsync();
        return bytes;
    }

    public Image getImage() {
        byte[] b = getByteArray();
        return b == null ? null : new Image(new ByteArrayInputStream(b));
    }
}
