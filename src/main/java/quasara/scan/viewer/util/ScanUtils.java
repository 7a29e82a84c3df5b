package quasara.scan.viewer.util;

import ges.common.utils.Tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import quasara.scan.Main;
import quasara.utils.QuasaraUtils;

public final class ScanUtils {

    private ScanUtils(){

    }
    /** Lists all files which must be deleted on the next start. */
    private static final String DELETE_FILE = "delete.txt";
    /** Directory of the batch files. */
    private static String batchDir;
    /** Directory for renaming of batch files. */
    private static String renameDir;

    /**
     * Deletes the file and if the file cannot deleted, the file will be append
     * to the delete list for the next start.
     *
     * @param file file which should be delete
     */
    public static void deleteFile(final File file){
        // A missing file is never queued. Only a failed delete is recorded for the next start.
        // deleteOnExit adds a second attempt at normal JVM exit.
        if(file.exists() && !file.delete()){
            ScanUtils.appendToDeleteList(file);
            file.deleteOnExit();
        }
    }

    /**
     * Appends the file to a list which contains all files that must be deleted.
     * If the file is the delete list itself, the method returns without any
     * functionality.
     *
     * @param file file which should be delete
     */
    private static synchronized void appendToDeleteList(File file){
        File delList = new File(ScanUtils.getBatchDir(), DELETE_FILE);
        // Absolute paths are compared so the list never names itself.
        if(file.getAbsolutePath().equals(delList.getAbsolutePath())){
            return;
        }
        try{
            // Append mode keeps earlier entries. Each path goes on its own line to match readLine
            // below. An IOException leaves the file unlisted.
            final FileWriter fw = new FileWriter(delList, true);
            try{
                fw.append(file.getAbsolutePath() + "\n");
                fw.flush();
            } finally{
                fw.close();
            }
        } catch(final IOException ex){
            // nothing to do
        }
    }

    /**
     * Deletes all files in the batch directory, which are specified in the
     * delete list file. If the delete file was found, it will be delete.
     */
    public static void deleteFilesInList(){
        File delList = new File(ScanUtils.getBatchDir(), DELETE_FILE);
        if(!delList.exists()){
            return;
        }
        try{
            BufferedReader rd = new BufferedReader(new FileReader(delList));
            try{
                String line;
                while((line = rd.readLine()) != null){
                    // The result of delete is ignored. The list is removed afterwards even when a
                    // delete fails, so such a path is not retried at the next start.
                    new File(line).delete();
                }
            } finally{
                rd.close();
            }
        } catch(final IOException ex){
            // nothing to do
        }
        // Runs even after a read error.
        delList.delete();
    }

    /**
     * @return Returns the directory of the batch files.
     */
    public static String getBatchDir(){
        // Computed once and cached. Main.isStartedFromViewer is read only on the first call, so
        // viewer and standalone runs use separate batch directories.
        if(batchDir == null){
            batchDir = QuasaraUtils.getUserDir("Scan")
                    + Tools.FS + (Main.isStartedFromViewer() ? "BatchFromViewer" : "Batch");
        }
        return batchDir;
    }

    /**
     * @return Returns the temporary directory for renaming batch files.
     */
    public static String getRenameDir(){
        // Same caching as getBatchDir, with the rename folder names.
        if(renameDir == null){
            renameDir = QuasaraUtils.getUserDir("Scan")
                    + Tools.FS + (Main.isStartedFromViewer() ? "RenameFromViewer" : "Rename");
        }
        return renameDir;
    }
}
