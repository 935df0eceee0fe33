/*
 * Holds only public string constants, grouped by prefix into PARAM_ keys, TYPE_ item kinds and
 * STATUS_ values, so callers share one spelling of each string.
 */
package com.box.androidlib.lite;

public class Box {
    public static final String PARAM_NOFILES = "nofiles";
    public static final String PARAM_SIMPLE = "simple";
    public static final String PARAM_USE_ATTRIBUTES = "use_attributes";
    public static final String PARAM_NOZIP = "nozip";
    public static final String PARAM_ONELEVEL = "onelevel";

    /**
     * These two TYPE_ values are the only item kinds declared here.
     */
    public static final String TYPE_FILE = "file";
    public static final String TYPE_FOLDER = "folder";

    public static final String STATUS_LOGOUT_OK = "logout_ok";
    public static final String STATUS_LISTING_OK = "listing_ok";
    public static final String STATUS_CREATE_OK = "create_ok";

    /**
     * Values in this group carry an e_ prefix, except the last two, whose values have no such
     * prefix.
     */
    public static final String STATUS_E_INPUT_PARAMS = "e_input_params";
    public static final String STATUS_E_FILENAME_IN_USE = "e_filename_in_use";
    public static final String STATUS_E_NO_FOLDER_NAME = "e_no_folder_name";
    public static final String STATUS_E_NO_ACCESS = "e_no_access";
    public static final String STATUS_INVALID_FOLDER_NAME = "invalid_folder_name";
    public static final String STATUS_FOLDER_NAME_TOO_BIG = "folder_name_too_big";
    
    public static final String STATUS_E_FOLDER_ID = "e_folder_id";
    public static final String STATUS_NO_PARENT = "status_no_parent";
    
    /**
     * Delete and rename each have a pair of values that differ only in an e_ or s_ prefix, so a
     * check must match the full string.
     */
    public static final String STATUS_E_DELETE_NODE = "e_delete_node";
    public static final String STATUS_S_DELETE_NODE = "s_delete_node";
    
    public static final String STATUS_E_RENAME_NODE = "e_rename_node";
    public static final String STATUS_S_RENAME_NODE = "s_rename_node";
    
    public static final String STATUS_S_FOLDER_EXISTS = "s_folder_exists";


    
    
}
