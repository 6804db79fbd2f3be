package com.garvilia.imageclient.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * The file chooser's accessory: a scaled picture of the selected image file, or of a PDF's first
 * page. Empty for anything else, or when nothing is selected.
 */
public class PreviewPane extends JComponent implements PropertyChangeListener {

    private static final int SIZE = 160;
    private BufferedImage picture;

    public PreviewPane() {
        setPreferredSize(new Dimension(SIZE + 10, SIZE + 10));
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(evt.getPropertyName())) {
            picture = loadPicture((File) evt.getNewValue());
            repaint();
        }
    }

    /**
     * Null when the file is missing or is neither a readable image nor a readable PDF.
     */
    private static BufferedImage loadPicture(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            if (file.getName().toLowerCase().endsWith(".pdf")) {
                try (PDDocument pdf = PDDocument.load(file)) {
                    return new PDFRenderer(pdf).renderImage(0);
                }
            }
            return ImageIO.read(file);
        } catch (IOException ex) {
            return null;
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (picture != null) {
            double scale = Math.min(1.0, (double) SIZE / Math.max(picture.getWidth(), picture.getHeight()));
            int width = (int) (picture.getWidth() * scale);
            int height = (int) (picture.getHeight() * scale);

            g.drawImage(picture, (getWidth() - width) / 2, (getHeight() - height) / 2, width, height, null);
        }
    }
}
