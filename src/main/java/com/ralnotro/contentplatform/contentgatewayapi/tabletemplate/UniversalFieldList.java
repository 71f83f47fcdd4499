/*
 * Builds and holds a table of universal field definitions keyed by integer field id, loaded from
 * XML files or from a built-in default list. initialize(pathList, flag) clears the table and
 * merges each path's UniversalFieldList.xml through initializeList. It falls back to the defaults
 * when nothing was loaded, then hands this object and the flag to a
 * ContributedUniversalFieldListDirectoryWalker for each path. isContributedUniversalFieldList is a
 * separate check that reads a file without touching the table. The map is the only state:
 * getUniversalField reads it, every load method writes to it, and there is no synchronization.
 */
package com.ralnotro.contentplatform.contentgatewayapi.tabletemplate;

import com.ralnotro.contentplatform.contentgatewayapi.common.UniversalFieldHelper;
import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.fieldtypes.FieldTypeEnum;
import com.ralnotro.middleware.xmlhelper.XercesHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * 
 * Class representing the Universal Field List
 *
 */
public class UniversalFieldList
{
    private static final Logger log = Logger.getLogger(UniversalFieldList.class.getPackage().getName());
    
     public static final String DEFAULT_FILENAME = "UniversalFieldList.xml";
     
    /**
     * Maps field id to definition. A later put with the same id replaces the earlier one, so load
     * order decides which definition wins when duplicates are not ignored.
     */
    private Map<Integer, UniversalFieldHelper> universalFieldMap = new HashMap<Integer, UniversalFieldHelper>();
    
    /** 
     * Initializes the list from the UniversalFieldList.xml files located at the specified paths
     * (or with the default list of fields if none is found), then adds the contributions
     * specified in xml files located at the specified paths
     * @param pathList - List of paths to search for contribution xml files
     * @param shouldIgnoreDuplicateFields - If true is specified, any field contributions with 
     *                                      duplicate definitions are ignored.
     */
    public void initialize(List<String> pathList, boolean shouldIgnoreDuplicateFields) throws MiddlewareException
    {
        // Starts from an empty table so a second call does not mix in fields from an earlier one.
        clear();
        
        for(String path: pathList)
        {
            File file = new File(path);
            // Every path must be an existing directory. The check runs inside the load loop, so
            // when a later path fails, files from earlier paths are already in the table when the
            // exception is thrown.
            if(false == file.exists() || false == file.isDirectory())
            {
                throw new MiddlewareException(StatusCode.STATUS_CODE_NOT_FOUND, "Invalid path:" +path);
            }
            
            // Only a file with exactly this name directly inside the directory is loaded here; a
            // directory without one is skipped silently.
            String universalFieldListFileName = path + "/" + DEFAULT_FILENAME;
            file = new File(universalFieldListFileName);
            
            if(file.exists())
            {
                log.info("Parsing Universal Field List file '" + universalFieldListFileName + "'");
                initializeList(universalFieldListFileName, shouldIgnoreDuplicateFields);
            }
        }
        
        // The defaults are used only when no path supplied a single field, so they are never
        // merged with file contents. The no-argument initialize clears the table itself.
        if(true == universalFieldMap.isEmpty())
        {
            initialize();
        }
        
        // One walker is shared across all paths and receives this list and the duplicate flag. It
        // runs only after the base lists, or the defaults, are in place.
        ContributedUniversalFieldListDirectoryWalker contributedUniversalFieldListDirectoryWalker = new ContributedUniversalFieldListDirectoryWalker(this, shouldIgnoreDuplicateFields);
        for(String path: pathList)
        {
            log.info("Searching path '" + path + "' for the Universal Field List files.");
            contributedUniversalFieldListDirectoryWalker.walk(path);
        }
    }

    /** 
     * Initializes Universal Field List from specified xml file.
     * @param shouldIgnoreDuplicateFields - If true is specified, any field contributions with 
     *                                      duplicate definitions are ignored. Else they replace the existing definitions.
     */
    public void initializeList(String universalFieldListFileName, boolean shouldIgnoreDuplicateFields) throws MiddlewareException
    {
        // Merges into the existing table without clearing it. With shouldIgnoreDuplicateFields
        // true the first definition of an id is kept; with false a later one replaces it. For
        // example, id 100 loaded from two files leaves the second file's entry.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // Do not resolve external general entities
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);

            //Enable validation where the file declares a DTD
            factory.setValidating(true);
            // With Xerces dynamic validation and setValidating(true), the document is validated
            // only if it declares a grammar. A file with no DOCTYPE therefore parses without
            // validation errors.
            factory.setFeature("http://apache.org/xml/features/validation/dynamic", true);

            DocumentBuilder parser = factory.newDocumentBuilder();
            // Collects messages from error and fatalError into one string, concatenated without a
            // separator, and drops warnings. The builder is final so the anonymous handler can
            // append to it.
            final StringBuilder errors = new StringBuilder();
            
            ErrorHandler handler = new ErrorHandler() {
                public void error(SAXParseException exception) throws SAXException {
                    errors.append(exception.getMessage());
                }

                public void fatalError(SAXParseException exception) throws SAXException {
                    errors.append(exception.getMessage());
                }

                public void warning(SAXParseException exception) throws SAXException {
                }
            };
            parser.setErrorHandler(handler);
            
            Document doc = parser.parse(new File(universalFieldListFileName));

            // Any recorded error rejects the file here, before a single field from it is added to
            // the table.
            if (errors.length() != 0) {
                throw new MiddlewareException(StatusCode.STATUS_CODE_FAILURE, errors.toString());
            }

            UniversalFieldHelper universalFieldHelper;
            Element element;

            // Walks only the direct children of the root, skipping text and comment nodes. Child
            // tag names are not checked, so any element child is read as a field.
            for (Node domNode = doc.getDocumentElement().getFirstChild(); domNode != null; domNode = domNode.getNextSibling())
            {
                if(domNode.getNodeType() == Node.ELEMENT_NODE)
                {
                    element = (Element) domNode;
                    
                    // A missing or non-numeric id or size makes Integer.parseInt throw
                    // NumberFormatException, which none of the catch blocks below convert. Fields
                    // read before that point stay in the table.
                    int fieldId = Integer.parseInt(element.getAttribute("id"));
                    // The duplicate check uses the current table, so it catches ids repeated
                    // within the same file as well as ids loaded from earlier files.
                    if(true == shouldIgnoreDuplicateFields)
                    {
                        UniversalFieldHelper universalField = getUniversalField(fieldId);
                        if(null != universalField)
                        {
                            continue;
                        }
                    }
                    
                    String fieldName = element.getAttribute("name");
                    
                    String fieldCodeIdentifier = element.getAttribute("codeIdentifier");
                    // getAttribute returns an empty string for an absent attribute, so a missing
                    // codeIdentifier is generated from the name with the FID_ prefix.
                    if(0 == fieldCodeIdentifier.length())
                    {
                        fieldCodeIdentifier = XercesHelper.makeCodeIdentifier("FID_", fieldName);
                    }
                    
                    String fieldDescription = XercesHelper.makeDescription(element.getAttribute("description"));
                    // The type attribute is stored as the FieldTypeEnum id, not as the enum value.
                    FieldTypeEnum fieldType = FieldTypeEnum.fromString(element.getAttribute("type"));
                    int fieldSize = Integer.parseInt(element.getAttribute("size"));
                    
                    universalFieldHelper =  new UniversalFieldHelper(
                                                                       fieldId, 
                                                                       fieldName, 
                                                                       fieldCodeIdentifier, 
                                                                       fieldDescription, 
                                                                       fieldType.getId(), 
                                                                       fieldSize);

                    universalFieldMap.put(fieldId, universalFieldHelper);
                }
            }
        }
        catch (ParserConfigurationException e) {
            throw new MiddlewareException(StatusCode.STATUS_CODE_FAILURE, e.getMessage());
        } catch (SAXException e) {
            throw new MiddlewareException(StatusCode.STATUS_CODE_FAILURE, e.getMessage());
        } catch (IOException e) {
            throw new MiddlewareException(StatusCode.STATUS_CODE_FAILURE, e.getMessage());
        }
    }

    /*
     * Returns a reference to Universal Field for specified Id
     */
    public UniversalFieldHelper getUniversalField(int fieldId)
    {
        // Returns null when the id is not in the table.
        return universalFieldMap.get(fieldId);
    }

    /*
     * Initializes Universal Field List with specified list
     */
    private void initialize(List<UniversalFieldHelper> universalFieldSpecificationList)
    {
        // Replaces the whole table; when the list repeats an id, the last entry wins.
        clear();
        for(UniversalFieldHelper universalFieldHelper : universalFieldSpecificationList)
        {
            universalFieldMap.put(universalFieldHelper.fieldId, universalFieldHelper);
        }
    }
    
    /*
     * Initializes Universal Field List with default specification.
     */
    public void initialize()
    {
        // Copies the shared default list so the table is built from a separate list instance.
        List<UniversalFieldHelper> universalFieldSpecificationList = new ArrayList<UniversalFieldHelper>();
        
        for(UniversalFieldHelper specification : UniversalFieldHelper.g_universalFieldHelperList)
        {
            universalFieldSpecificationList.add(specification);
        }
        
        initialize(universalFieldSpecificationList);
    }
    
    public void clear()
    {
        universalFieldMap.clear();
    }
    
    /**
     * Returns true if specified file is a valid UniversalFieldList xml file
     * 
     * @param xmlFileName
     *            - Name of the XML file to be checked
     */
    public boolean isContributedUniversalFieldList(String xmlFileName)
    {
        // quick test to see if DOCTYPE is present and XmlActivUniversalFieldList.dtd
        try
        {
            // First pass is a text scan that checks only the first line containing DOCTYPE. If
            // that line names some .dtd other than XmlActivUniversalFieldList.dtd, the file is
            // rejected. A DOCTYPE line with no .dtd, or no DOCTYPE line at all, goes on to the
            // parse.
            BufferedReader reader = new BufferedReader(new FileReader(xmlFileName));
            try
            {
                String line;
                while ((line = reader.readLine()) != null)
                {
                    Matcher m = Pattern.compile( ".*DOCTYPE.*" ).matcher(line);
                    
                    if ( m.find() ) 
                    {
                        m = Pattern.compile( ".*\\.dtd.*" ).matcher(line);
                        if ( m.find() )
                        {
                            m = Pattern.compile( ".*XmlActivUniversalFieldList\\.dtd.*" ).matcher(line);
                            if ( !m.find() )
                            {
                                return false;
                            }
                        }
                        // only the first DOCTYPE line is checked
                        break;
                    }
                }
            }
            finally
            {
                // Closed in finally so the file handle is released on both the early return and
                // the break.
                reader.close();
            }
        }
        catch (IOException e)
        {
            // A file that cannot be opened or read is reported as not a contribution rather than
            // as an error.
            return false;
        }
        
        try
        {
            // Second pass parses with the same validation set-up as initializeList. The exception
            // thrown on errors is caught at the end and turned into false.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Do not resolve external general entities
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);

            //Enable validate if DTD is included
            factory.setValidating(true);
            factory.setFeature("http://apache.org/xml/features/validation/dynamic", true);

            DocumentBuilder parser = factory.newDocumentBuilder();

            final StringBuilder errors = new StringBuilder();

            ErrorHandler handler = new ErrorHandler() {
                public void error(SAXParseException exception) throws SAXException {
                    errors.append(exception.getMessage());
                }

                public void fatalError(SAXParseException exception) throws SAXException {
                    errors.append(exception.getMessage());
                }

                public void warning(SAXParseException exception) throws SAXException {
                }
            };
            parser.setErrorHandler(handler);

            Document doc = parser.parse(new File(xmlFileName));

            if (errors.length() != 0) {
                throw new MiddlewareException(StatusCode.STATUS_CODE_FAILURE, errors.toString());
            }
            
            final String rootTagName = "ActivUniversalFieldList";
            // The root element must be named ActivUniversalFieldList.
            if(false == rootTagName.equals(doc.getDocumentElement().getNodeName()))
            {
                return false;
            }
            
            Element element;

            for (Node domNode = doc.getDocumentElement().getFirstChild(); domNode != null; domNode = domNode.getNextSibling())
            {
                if(domNode.getNodeType() == Node.ELEMENT_NODE)
                {
                    element = (Element) domNode;

                    // Contributed ids must lie in 5000 to 16383 inclusive: 5000 and 16383 pass,
                    // while 4999 or 16384 makes the method return false. Nothing is added to the
                    // table here.
                    int fieldId = Integer.parseInt(element.getAttribute("id"));
                    if ((fieldId < 5000) || (fieldId > 16383))
                        throw new MiddlewareException(StatusCode.STATUS_CODE_FAILURE, "Field id: "+fieldId+" not within contribution range");
                }
            }
        }
        catch (Exception e) {
            // Every failure maps to false, including parse errors, a NumberFormatException from a
            // bad id and the range check.
            return false;
        }

        return true;
    }
}
