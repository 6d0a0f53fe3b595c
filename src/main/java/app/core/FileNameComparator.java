/*
 * Orders File objects by comparing only their names through NaturalStringComparator, so it can
 * sort lists of files.
 */
package app.core;

import app.util.NaturalStringComparator;
import java.io.File;
import java.util.Comparator;

/** Compares files by their names. */
public final class FileNameComparator implements Comparator<File> {
    @Override
    public int compare(File f1, File f2) {
        return NaturalStringComparator.compare(f1.getName(), f2.getName());
    }
}
