/*
 * As a TimerTask, each run scans the rename directory for marker files ending in ".rename" whose
 * first line names a ".part" file, and renames that file without its ".part" text. Nothing happens
 * unless the SAP properties in the owner's settings are switched on. If the target already exists
 * and the name contains ".pdf.part" or ".pdf.fax.part", a free numbered name such as "scan_1.pdf"
 * is chosen instead. A marker is deleted once its rename succeeds, its line is empty, or the named
 * file is gone; otherwise it stays and is retried on the next run.
 */
package quasara.scan.viewer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.util.TimerTask;

import quasara.scan.viewer.util.ScanUtils;

public class CheckRenameTask extends TimerTask {
    private static final String DOT_PDF_FAX = ".pdf.fax";
    private static final String DOT_PDF = ".pdf";
    private static final String UNDERLINE = "_";
    private static final String DOT_PART = ".part";
    private BatchViewer owner;

    public CheckRenameTask(BatchViewer batchViewer) {
        owner = batchViewer;
    }

    @Override
    public void run() {
        rename(owner);
    }

    /**
     * Static so the scan can also be triggered for a viewer without a timer; run simply forwards
     * the owner given to the constructor.
     */
    protected static void rename(BatchViewer owner) {
        if (owner.getSettings().getSapProperties().isUse()) {
            File renameDir = new File(ScanUtils.getRenameDir());
            if (renameDir.exists()) {
                File[] list = renameDir.listFiles(new FilenameFilter() {
                    
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.endsWith(".rename");
                    }
                });
                for (File file : list) {
                    // Any exception for one marker is swallowed and that marker is left in place,
                    // so the remaining markers are still handled in this pass.
                    try {
                        boolean deleteFile = false;
                        FileReader fr = new FileReader(file);
                        try {
                            BufferedReader rd = new BufferedReader(fr);
                            try {
                                String filename = rd.readLine();
                                // A marker with no first line, or an empty one, cannot be acted on
                                // and is deleted.
                                if (filename != null && !filename.isEmpty()) {
                                    File partFile = new File(filename);
                                    if (partFile.exists()) {
                                        // replace removes every ".part" occurrence in the name,
                                        // not only the trailing one; "scan.pdf.part" becomes
                                        // "scan.pdf" in the same directory.
                                        File fileRenameTo = new File(
                                                partFile.getParentFile(),
                                                partFile.getName().replace(DOT_PART, ""));
                                        if (fileRenameTo.exists()
                                                && (partFile.getName()
                                                        .contains(DOT_PDF + DOT_PART)
                                                        || partFile.getName().contains(
                                                                DOT_PDF_FAX + DOT_PART))) {
                                            boolean isPDF = false;
                                            String name = partFile.getName();
                                            // ".pdf.fax.part" does not contain ".pdf.part", so the
                                            // two suffixes are told apart by these separate
                                            // checks.
                                            if (partFile.getName().contains(DOT_PDF + DOT_PART)) {
                                                isPDF = true;
                                                name = name.replace(DOT_PDF + DOT_PART, "");
                                            } else if (partFile.getName().contains(
                                                    DOT_PDF_FAX + DOT_PART)) {
                                                name = name.replace(DOT_PDF_FAX + DOT_PART, "");
                                            }
                                            // The loop runs at least once, so the first candidate
                                            // is already suffixed: for "scan.pdf.part" with
                                            // "scan.pdf" present it tries "scan_1.pdf", then
                                            // "scan_2.pdf", and so on until a name is free.
                                            boolean exists = true;
                                            int count = 1;
                                            while (exists) {
                                                if (isPDF) {
                                                    fileRenameTo = new File(
                                                            fileRenameTo.getParentFile(),
                                                            name + UNDERLINE + count + DOT_PDF);
                                                } else {
                                                    fileRenameTo = new File(
                                                            fileRenameTo.getParentFile(), name
                                                                    + UNDERLINE + count + DOT_PDF_FAX);
                                                }
                                                exists = fileRenameTo.exists();
                                                count++;
                                            }
                                        }
                                        // renameTo reports failure by returning false, which keeps
                                        // the marker so the rename is retried later.
                                        deleteFile = partFile.renameTo(fileRenameTo);                                                
                                    } else {
                                        // The named file no longer exists, so the marker is
                                        // treated as done.
                                        deleteFile = true;
                                    }
                                } else {
                                    deleteFile = true;
                                }
                            } finally {
                                rd.close();
                            }
                        } finally {
                            fr.close();
                        }
                        if (deleteFile) {
                            // If the marker cannot be deleted now, the JVM removes it on exit.
                            if (!file.delete()) { 
                                file.deleteOnExit();
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
}
