package com.garvilia.imageclient.ui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts folders, so the chooser can still browse, and files whose extension is one of the given
 * extensions, in any case.
 */
public class ExtensionFileFilter extends FileFilter {

    private final String description;
    private final String[] extensions;

    public ExtensionFileFilter(String description, String[] extensions) {
        this.description = description;
        this.extensions = extensions;
    }

    @Override
    public boolean accept(File file) {
        if (file.isDirectory()) {
            return true;
        }

        String name = file.getName();
        int dot = name.lastIndexOf('.');

        if (dot < 0) {
            return false;
        }
        for (String allowed : extensions) {
            if (name.substring(dot + 1).equalsIgnoreCase(allowed)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDescription() {
        return description;
    }
}
