/*
 * Builds the path of a "Microlifehome" folder under the external storage root. It can report
 * whether that folder exists or create it when missing.
 */
package com.calrazo.microlifehomea.HomeAFolderUse;

import android.os.Environment;

import java.io.File;

public class FolderPath {

    /**
     * Both paths are computed once, when the object is constructed.
     */
    String environment_file = Environment.getExternalStorageDirectory().getPath();
    //File.Separator 用來在字串間加入斜線 以便區隔目錄、檔名等等
    String db_path = environment_file + File.separator + "Microlifehome" + File.separator;

    public boolean  reportFolderExist(){

        File db_file_path = new File(db_path);
        return db_file_path.exists();
    }

    public boolean resultForFolderCreat(){
        File environment_file_folder = new File(db_path);

        boolean if_folder_exist = environment_file_folder.exists();
        // An existing folder counts as success without any attempt to create it.
        if(if_folder_exist){return true;}
        else{
            // mkdirs also creates missing parent directories. It returns false when creation
            // fails, including when another process creates the folder first.
            boolean creat_folder = environment_file_folder.mkdirs();   //make the folder
            return creat_folder;}
    }

}
