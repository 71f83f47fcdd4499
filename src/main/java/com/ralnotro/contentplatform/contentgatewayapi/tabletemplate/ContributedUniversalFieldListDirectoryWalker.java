/*
 * Visits files during a directory walk and loads each contributed field list XML file into the
 * shared UniversalFieldList, passing along whether duplicate field ids are tolerated. A file is
 * accepted only when its name ends in .xml, it is not the main UniversalFieldList.xml, and the
 * field list itself recognizes it as contributed. Files are parsed one by one as the walker
 * reports them, so each accepted file adds its fields to the same list.
 */
package com.ralnotro.contentplatform.contentgatewayapi.tabletemplate;

import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.filesystem.DirectoryWalker;

import java.util.logging.Logger;

/**
 * Directory walker use to find user defined field lists, and read the data
 *
 */
public class ContributedUniversalFieldListDirectoryWalker extends DirectoryWalker {

    private static final Logger log = Logger.getLogger(ContributedUniversalFieldListDirectoryWalker.class.getPackage().getName());

    /** 
     * Constructor for directory walker
     * @param universalFieldList field list
     * @param shouldIgnoreDuplicateFields flag indicating how if duplicate fields are found (ignore error 
     * or throw exception)
     */
    public ContributedUniversalFieldListDirectoryWalker(UniversalFieldList universalFieldList, 
        boolean shouldIgnoreDuplicateFields) {
        this.universalFieldList = universalFieldList;
        this.shouldIgnoreDuplicateFields = shouldIgnoreDuplicateFields;
    }

    @Override
    protected void onFile(String fileName,
            String basicFileName) throws MiddlewareException {
        int extensionPosition = basicFileName.lastIndexOf('.');
        // The main list is skipped only when its name is preceded by a backslash or a slash, so a
        // bare name UniversalFieldList.xml is not excluded by this test.
        if (basicFileName.endsWith("\\UniversalFieldList.xml") ||
                basicFileName.endsWith("/UniversalFieldList.xml")) {
            return;
        }
        // The extension must be exactly .xml, matched case-sensitively: for a/b.xml the dot is at
        // position 3 and 7 - 3 = 4, while Fields.XML is passed over.
        if (-1 != extensionPosition && ".xml".length() == basicFileName.length() - extensionPosition && basicFileName.endsWith(".xml")) {
            String xmlFileName = basicFileName;
            if (!universalFieldList.isContributedUniversalFieldList(xmlFileName)) {
                return;
            }

            log.info("Parsing Contributed Field List file '" + basicFileName + "'");
            try {
                universalFieldList.initializeList(xmlFileName, shouldIgnoreDuplicateFields);
            } catch (Exception e) {
				// Any failure from initializeList becomes a MiddlewareException that carries only
				// the original message; the cause is not attached.
				throw new MiddlewareException(StatusCode.STATUS_CODE_FAILURE, e.getMessage());
			}
        }
    }

    private UniversalFieldList universalFieldList;
    private boolean shouldIgnoreDuplicateFields;
}
