/*
 * Supplies the application's shared English interface text as a ListResourceBundle, a table of
 * key/value rows that the standard bundle lookup turns into getString results. Related entries
 * follow a naming pattern: a base key such as "save" holds the label, and "save.shortDesc" and
 * "save.longDesc" hold a shorter and a longer description. Values containing {0} or {1} are
 * MessageFormat patterns; Document.doTask, for instance, formats "cantPerformTask" with the
 * exception message.
 */
package com.belrivio.app;

import java.util.ListResourceBundle;

/**
 * The commonly used names and strings.
 */
public class CommonResourceBundle extends ListResourceBundle {

    /**
     * Each row must be exactly a key followed by its string, and ListResourceBundle rejects a null
     * key or value when it builds its lookup. In the patterned messages a doubled apostrophe is
     * MessageFormat's escape for one literal apostrophe, so "Can''t complete the last command
     * ({0})" formatted with the argument "disk full" gives "Can't complete the last command (disk
     * full)". Keys must stay unique, because a later duplicate row would overwrite the earlier one
     * in the lookup table.
     */
    private String[][] contents = {
	{ "fileMenu",			"File_F" },
	{ "appFileMenu",		"File_F" },

	{ "new",			"New" },
	{ "new.shortDesc",		"New Document" },
	{ "new.longDesc",		"Create a new document" },
	{ "open",			"Open..." },
	{ "open.shortDesc",		"Open Document" },
	{ "open.longDesc",		"Open a document" },
	{ "close",			"Close" },
	{ "close.shortDesc",		"Close window" },
	{ "close.longDesc",		"Close the front document window" },
	{ "save",			"Save" },
	{ "save.shortDesc",		"Save Document" },
	{ "save.longDesc",		"Save the document" },
	{ "saveAs",			"Save As..." },
	{ "saveAs.shortDesc",		"Save under a new name" },
	{ "saveAs.longDesc",		"Save the document under a new name" },
	{ "revert",			"Revert" },
	{ "revert.shortDesc",		"Revert Changes to Document" },
	{ "revert.longDesc",		"Revert to the last saved version of the document" },
	{ "import",			"Import..." },
	{ "export",			"Export..." },
	{ "pageSetup",			"Page Setup..." },
	{ "printSetup",			"Print Setup" },
	{ "print",			"Print" },
	{ "print.shortDesc",		"Print Document" },
	{ "print.longDesc",		"Print the active document" },
	{ "printPreview",		"Print Preview" },
	{ "printPreview.shortDesc",	"Print Preview" },
	{ "printPreview.longDesc",	"Display a print preview window" },
	{ "quit",			"Quit" },
	{ "quit.shortDesc",		"Quit" },
	{ "quit.longDesc",		"Quit the Application" },

	{ "editMenu",			"Edit_E" },
	{ "appEditMenu",		"Edit_E" },

	{ "undo",			"Undo" },
	{ "undo.shortDesc",		"Undo" },
	{ "undo.longDesc",		"Undo the last operation" },
	{ "redo",			"Redo" },
	{ "redo.shortDesc",		"Redo" },
	{ "redo.longDesc",		"Redo the last operation" },
	{ "undoTask",			"Undo {0}" },
	{ "undoTask.shortDesc",		"Undo" },
	{ "undoTask.longDesc",		"Undo the last operation" },
	{ "redoTask",			"Redo {0}" },
	{ "redoTask.shortDesc",		"Redo" },
	{ "redoTask.longDesc",		"Redo the last operation" },
	{ "cut",			"Cut" },
	{ "cut.shortDesc",		"Cut" },
	{ "cut.longDesc",		"Cut the selected objects to the clipboard" },
	{ "copy",			"Copy" },
	{ "copy.shortDesc",		"Copy" },
	{ "copy.longDesc",		"Copy the selected objects to the clipboard" },
	{ "paste",			"Paste" },
	{ "paste.shortDesc",		"Paste" },
	{ "paste.longDesc",		"Paste the contents of the clipboard" },
	{ "clear",			"Clear" },
	{ "clear.shortDesc",		"Clear" },
	{ "clear.longDesc",		"Clear the selected objects" },
	{ "selectAll",			"Select All" },
	{ "selectAll.shortDesc",	"Select All" },
	{ "selectAll.longDesc",		"Select all objects" },
	{ "selectNone",			"Select None" },
	{ "selectNone.shortDesc",	"Select None" },
	{ "selectNone.longDesc",	"Deselect all objects" },
	{ "properties",			"Properties" },
	{ "properties.shortDesc",	"Edit Properties" },
	{ "properties.longDesc",	"Edit the properties of the selected objects" },

	{ "preferences",		"Preferences..." },
	{ "preferences.shortDesc",	"Edit Preferences" },
	{ "preferences.longDesc",	"Edit the application preferences" },

	{ "showWindow",			"Show Window" },
	{ "showToolBar",		"Show Tool Bar" },
	{ "showStatusBar",		"Show Status Bar" },

	{ "searchMenu",			"Search_S" },
	{ "search", 			"Search" },
	{ "find", 			"Find" },
	{ "findAgain", 			"Find Again" },

	{ "viewMenu",			"View_V" },
	{ "zoomIn",			"Zoom In" },
	{ "zoomOut",			"Zoom Out" },
	{ "zoomToFit",			"Zoom to Fit" },
	{ "zoomToSelection",		"Zoom to Selection" },
	{ "newView",			"New View" },

	{ "windowMenu",			"Window_W" },

	{ "helpMenu",			"Help_H" },
	{ "about",			"About..." },

	{ "aboutTitle",			"About {0}" },
	{ "aboutMessage",		"{0} Version {1}" },
	{ "helpTitle",			"Help" },

	{ "ok",				"OK" },
	{ "cancel",			"Cancel" },
	{ "apply",			"Apply" },
	{ "reset",			"Reset" },
	{ "help",			"Help" },

	{ "saveBeforeClose",		"Save changes to \"{0}\" before closing?" },
	{ "saveBeforeQuit",		"Save changes to \"{0}\" before quitting?" },
	{ "confirmRevert",		"Discard changes to \"{0}\"?" },

	{ "cantOpenFile",		"Can''t open file \"{0}\" ({1})" },
	{ "cantSaveFile",		"Can''t save file \"{0}\" ({1})" },
	{ "cantPerformTask",		"Can''t complete the last command ({0})" },
	{ "cantSetLAF",			"Can''t set the look and feel ({0})" },
	{ "cantGetPlugin",		"Can''t load plugin module {0} ({1})." },
	{ "cantGetHelp",		"Can''t find the help index \"{0}\"" },
	{ "cantSendMessage",		"Can''t send your message \"{0}\"" },

	{ "untitled",			"Untitled" },
    };

    /**
     * ListResourceBundle calls this to build its key lookup. It returns the field itself rather
     * than a copy, so any change made through the returned array changes this table.
     */
    public Object[][] getContents() {
	return contents;
    }
}
