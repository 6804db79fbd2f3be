/*
 * Wraps a TWAIN scan through the imaging library and turns the returned files into a list of files
 * to import. Callers set options through the setters and then call scanImages. scanImages resets
 * per-scan state in init, builds a JSON capability and output request from the options, runs the
 * scan, records the returned paths and the folder of the first one, and hands off to
 * handleScannedImages. That step picks the import files by scan type: readable JPEG or PDF files
 * as they are, or the PDF files merged with PDFBox into one file named after the starting
 * filename. Progress text builds up in a message buffer read with getMessages, and clearDirectory
 * later deletes the scanned files and the merged PDF.
 */
package com.garvilia.twainclient.api;

import com.asprise.imaging.core.Imaging;
import com.asprise.imaging.core.Result;
import com.asprise.imaging.core.scan.twain.Source;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.pdfbox.multipdf.PDFMergerUtility;

public class TwainClientAPI  
{
  
  private boolean bUseTwainSourceUI = false;  
  private boolean bUseDuplexing = false;
  private boolean bUseDefaultSource = false;
  private boolean bUseADF = true;
  private boolean bUseAutoDeskew = false;
  /**
   * Overwritten during scanImages with the parent folder of the first returned file; the merged
   * PDF is written here and clearDirectory deletes from here.
   */
  private String sImageDirectory;
  private String sTwainLibraryPath;
  /**
   * Base name of the merged PDF, to which ".pdf" is appended.
   */
  private String sStartingFileName;
  private boolean bWriteToFile;
  private boolean bDisplayScannedImage;
  /**
   * Count reported by the scan result, not the size of the file list; reset to 0 by init.
   */
  private int iImageCount;
  private int iFileNameCounter;
  
  private static Logger log = Logger.getLogger( TwainClientAPI.class.getName());
  
  private Source TwainSource = null;

  /**
   * Absolute paths of the files returned by the last scan, in the order returned; init empties
   * this list in place rather than replacing it.
   */
  private List<String> scannedImageFilenames;
  /**
   * Files chosen by handleScannedImages; getImportFilenames returns this same list object.
   */
  private List<String> importFilenames;
    
  /**
   * Holds a ScanTypes code; the default -1 matches neither, so the request asks for jpg and no
   * files are put on the import list.
   */
  private int iScanType = -1;
  /**
   * Sent as both ICAP_XRESOLUTION and ICAP_YRESOLUTION.
   */
  private int iDPI = 300;  
  private boolean bScanInColor = false;
  /**
   * Only read for PDF scans: true merges all files into one, false imports each file separately.
   */
  private boolean bMergeDocuments = true;
  private StringBuilder sMessages;
  private String TwainSourceName = ""; 
  private String sLicenseName = "";
  private String sLicenseCode = "";
  
 /** 
  * Scans images using Twain, records the scanned files and
  * prepares the list of files to import
  */
  public void scanImages() throws Exception
  {
	  try
	  { 
	    // Must run first, because it creates or empties the lists and the message buffer used
	    // below and in handleScannedImages.
	    init();
	     
	    Imaging imaging = new Imaging("ImageClient", 0);    
	    
		// The request is built by concatenation, so each capability entry ends with a comma except
		// ICAP_YRESOLUTION, which comes last and keeps the object valid JSON.
		String sJSONRequest = "{\"twain_cap_setting\" : {";      
		
	    if (bUseADF) {
	      sJSONRequest += "\"CAP_AUTOFEED\": true,";
	    } else {
	      sJSONRequest += "\"CAP_AUTOFEED\": false,";
	    }    
	    
	    // Both duplex capabilities follow the one flag together.
	    if (bUseDuplexing) 
	    {
	      sJSONRequest += "\"CAP_DUPLEX\": true,";
	      sJSONRequest += "\"CAP_DUPLEXENABLED\": true,";
	    } 
	    else 
	    {
	      sJSONRequest += "\"CAP_DUPLEX\": false,";
	      sJSONRequest += "\"CAP_DUPLEXENABLED\": false,";
	    }    
	    
	    //only applies to pdf
	    if (getScanType() == ScanTypes.PDF) {
	    	
	    	// Colour maps to TWPT_RGB and anything else to TWPT_BW, so a PDF scan without colour
	    	// is black and white rather than greyscale.
	    	if (bScanInColor) 
	    	    sJSONRequest += "\"ICAP_PIXELTYPE\": \"TWPT_RGB\",";	    	
	    	else
	    	    sJSONRequest += "\"ICAP_PIXELTYPE\": \"TWPT_BW\",";
	    }
	    
	    sJSONRequest += "\"ICAP_XRESOLUTION\": \"" + iDPI + "\",";
	    // With PDF set and the other defaults, the object holds CAP_AUTOFEED true, CAP_DUPLEX
	    // false, CAP_DUPLEXENABLED false, ICAP_PIXELTYPE TWPT_BW, then both resolutions as the
	    // string "300".
	    sJSONRequest += "\"ICAP_YRESOLUTION\": \"" + iDPI + "\"";
	    
	    sJSONRequest += "},";    

	    sJSONRequest += "\"output_settings\" : [ {\"type\" : \"save\", \"format\" : ";
	    
	    // Any other scan type, including the default -1, asks for jpg output.
	    if (getScanType() == ScanTypes.PDF) 
	      sJSONRequest += "\"pdf\",";
	    else
	      sJSONRequest += "\"jpg\",";
	    	
	    // The Java literal puts two backslashes into the JSON text, which JSON reads as one
	    // backslash; the ${...} tokens stay as literal text in the request.
	    sJSONRequest += " \"save_path\" : \"${TMP}\\\\${TMS}${EXT}\" } ]}";
	    	    	    
	    // "default" takes the default source and "select" asks the user for one.
	    String sSourceName = bUseDefaultSource ? "default"
	        : (TwainSourceName == null || TwainSourceName.isEmpty()) ? "select" : TwainSourceName;
	    // bUseDefaultSource takes precedence over any name set with setTwainSourceName.
	    Result r = imaging.scan(sJSONRequest, sSourceName, bUseTwainSourceUI, false); //no viewer is needed
	    
	    // A null result skips all file handling, so handleScannedImages is not called and the
	    // import list stays empty.
	    if (r != null)
	    {
	    	List<File> theImageFiles = r.getImageFiles();
	    	
	    	// A null or empty file list still reaches the count and handleScannedImages below,
	    	// which then import nothing.
	    	if (theImageFiles != null && !theImageFiles.isEmpty())
	    	{	    		
	    		addMessage("Images scanned:");
	    		boolean bFirstFile = true;
	    		
	    		for (File f: theImageFiles) 
	    		{
	    		      scannedImageFilenames.add(f.getAbsolutePath());
	    		      addMessage(f.getAbsolutePath());
	    		    
	    		      // Only the first file's folder is kept, and it replaces any value set with
	    		      // setImageDirectory.
	    		      if (bFirstFile)
	    		      {
	    		    	  bFirstFile = false;
	    		    	  sImageDirectory = f.getParent();
	    		      }
	    		} 
	    	}
	    	      	    
	    	    iImageCount = r.getImageCount();
	    	    addMessage("Number of images scanned: " + r.getImageCount());	    		    	    
	    	    handleScannedImages();
	    }
	    }
	  catch (Exception ex) 
	  {
		// After logging, callers receive a new Exception carrying only the message text.
		log.error("Error in TwainClientAPI.scanImages(). Message is: " + ex.getMessage());
        throw new Exception("Error in TwainClientAPI.scanImages(). Message is: " + ex.getMessage());
	  }
	}
  
  public void init()
  {
    // State is reset in place, so lists already handed out through getImportFilenames are emptied
    // as well.
    iImageCount = 0;
    iFileNameCounter = 0;
    
    if (scannedImageFilenames != null)
    	scannedImageFilenames.clear();
    else
      scannedImageFilenames = new ArrayList<String>();
    
    if (importFilenames != null) 
    	importFilenames.clear();
    else
      importFilenames = new ArrayList<String>();
    
    if (sMessages == null)    
        sMessages = new StringBuilder();
    else
      sMessages.setLength(0);
    
    // These system properties are set again on every scan, since init runs at the start of
    // scanImages.
    System.setProperty("ASCAN_LICENSE_NAME", "YOUR_LICENSE_NAME");
    System.setProperty("ASCAN_LICENSE_CODE", "YOUR_LICENSE_CODE");
  }
	  
  /** deletes the scanned files and the merged pdf file */
  public boolean clearDirectory()
  {
    File theNewFile;
    File aFile;
    String newFileName;
	  
    // With no directory recorded there is nothing to delete, and the method reports success.
    if ( (sImageDirectory == null) || sImageDirectory.isEmpty())
      return true;
    
    File directory = new File(sImageDirectory);
    
    // The loop below reads scannedImageFilenames, which exists only after init or scanImages has
    // run.
    if (directory.isDirectory())
    {            
      // Only paths that still pass isFileGood are deleted; missing files are skipped.
      for (String s: scannedImageFilenames) 
      {
        if (isFileGood(s))
        {
          aFile = new File(s);
          aFile.delete();
        }    
      }

      // Same path that saveOneDocument builds, so its merged file is removed too.
      newFileName = sImageDirectory + File.separator + sStartingFileName + ".pdf";
      
      if (isFileGood(newFileName))
      {          
        theNewFile = new File (newFileName);
        theNewFile.delete();
      }
    }
    
    // Returns true on every path, whether or not any delete succeeded.
    return true;
  }
  
  
  /** collects the files to import according to the scan type,
   * unless the scanned images are to be displayed */
  public void handleScannedImages() throws Exception
  {
    // When images are to be displayed, nothing is chosen for import, yet the import header is
    // still added to the messages.
    if (!bDisplayScannedImage)
    {
      if (iScanType == ScanTypes.JPEG)
      {
        saveImages();
      }
      else if (iScanType == ScanTypes.PDF)
      {
        if (bMergeDocuments)
          saveOneDocument();
        else
          saveMultipleDocuments();
      }
    }
      
  	// Runs on every call and lists whatever ended up in importFilenames.
  	addImportMessage(); 
  }
  
  /** adds the readable scanned images to the import list **/
  private void saveImages()
  {
    // Returns early on empty input, leaving the import list untouched.
    if ( (scannedImageFilenames == null) || scannedImageFilenames.isEmpty())
      return;
    
    for (int i= 0; i < scannedImageFilenames.size(); i++)
	  {
      // Missing or unreadable files are left out of the import list without a message.
      if (isFileGood(scannedImageFilenames.get(i)))
      	importFilenames.add(scannedImageFilenames.get(i));
	  }
  }
  
  /** merges the scanned pdf files into one document and adds it
   * to the import list */
  private void saveOneDocument() throws Exception
  {
    if ( (scannedImageFilenames == null) || scannedImageFilenames.isEmpty())
      return;
    
    PDFMergerUtility pdfMerger;
    String theNewFileName;
    File newFile;
    
    try
    {
      pdfMerger = new PDFMergerUtility();
            
      // For example, directory /tmp and starting name scan1 give /tmp/scan1.pdf.
      theNewFileName = sImageDirectory + File.separator + sStartingFileName + ".pdf";
      newFile = new File(theNewFileName);

      // Creates the target ahead of the merge; createNewFile returns false rather than failing
      // when the file already exists.
      newFile.createNewFile();
      
      pdfMerger.setDestinationFileName(theNewFileName);
       
      // Sources are added in scan order, so the merged pages follow the order the scanner returned
      // them.
      for (String sFile: scannedImageFilenames)
        pdfMerger.addSource(sFile);  
      
      pdfMerger.mergeDocuments(null);
      
      // The merged file is imported only if it exists and is readable after the merge.
      if (isFileGood(theNewFileName))
      {
    	  importFilenames.add(theNewFileName);
        addMessage("Files have been merged into one file: " + theNewFileName);
      }
    }
	  catch (Exception ex) 
	  {		  		
		log.error("Error in TwainClientAPI.saveOneDocument() message is: " + ex.getMessage());
        throw new Exception("Error in TwainClientAPI.saveOneDocument() message is: " + ex.getMessage());
	  }       
  }
  
 /** adds each readable scanned file to the import list */
  private void saveMultipleDocuments() throws Exception
  {
    if ( (scannedImageFilenames == null) || scannedImageFilenames.isEmpty())
      return;
  
	  // Same filter as saveImages: each readable scanned PDF becomes its own import entry.
	  for (String sFile: scannedImageFilenames)
	  {
	    if (isFileGood(sFile))
	    {
	    	importFilenames.add(sFile);
	    }
	  } 
  }
  
  /** checks for a good file */
  private boolean isFileGood(String sFilename)
  {
	File f = new File(sFilename);
	
		// True only for an existing, readable regular file, so a directory fails.
		return f.exists() && f.isFile() && f.canRead();
  }
  
  /** use Twain default user interface for scanning */
  public boolean getUseTwainSourceUI()
  {
    return bUseTwainSourceUI;
  }

  public void setUseTwainSourceUI(boolean bUseTwainSourceUI)
  {
    this.bUseTwainSourceUI = bUseTwainSourceUI;
  }

  /** set the auto-duplexing feature to true if the device
   * supports auto-duplexing */
  public boolean getUseDuplexing()
  {
    return bUseDuplexing;
  }

  public void setUseDuplexing(boolean bUseDuplexing)
  {
    this.bUseDuplexing = bUseDuplexing;
  }
  
  public boolean getUseDefaultSource()
  {
    return bUseDefaultSource;
  }

  public void setUseDefaultSource(boolean bUseDefaultSource)
  {
    this.bUseDefaultSource = bUseDefaultSource;
  }
  
  public boolean getUseADF()
  {
    return bUseADF;
  }

  public void setUseADF(boolean bUseADF)
  {
    this.bUseADF = bUseADF;
  }
  
  public boolean getUseAutoDeskew()
  {
    return bUseAutoDeskew;
  }

  public void setUseAutoDeskew(boolean bUseAutoDeskew)
  {
    this.bUseAutoDeskew = bUseAutoDeskew;
  }
  
  public String getImageDirectory()
  {
    return sImageDirectory;
  }

  public void setImageDirectory(String sImageDirectory)
  {
    this.sImageDirectory = sImageDirectory;
  }
  
  public boolean getWriteToFile()
  {
    return bWriteToFile;
  }

  public void setWriteToFile(boolean bWriteToFile)
  {
    this.bWriteToFile = bWriteToFile;
  }
  
  public boolean getDisplayScannedImage()
  {
    return bDisplayScannedImage;
  }

  public void setDisplayScannedImage(boolean bDisplayScannedImage)
  {
    this.bDisplayScannedImage = bDisplayScannedImage;
  }
  
  public int getImageCount()
  {
    return iImageCount;
  }

  /**
   * Overwritten by the next scan's result count.
   */
  public void setImageCount(int iImageCount)
  {
    this.iImageCount = iImageCount;
  }
  
  public String getTwainLibraryPath()
  {
  	return sTwainLibraryPath;
  }

  public void setTwainLibraryPath(String sTwainLibraryPath)
  {
  	this.sTwainLibraryPath = sTwainLibraryPath;
  }
  
  public Source getTwainSource()
  {
  	return TwainSource;
  }

  public void setTwainSource(Source twainSource)
  {
  	TwainSource = twainSource;
  }
  
  public String getTwainSourceName()
  {
  	return TwainSourceName;
  }

  public void setTwainSourceName(String twainSourceName)
  {
  	TwainSourceName = twainSourceName;
  }
  
  /**
   * Get the list of scanning sources.
   *
   * @return List of scanning sources available.
   */
  public List<Source> getAllSources() throws Exception
  {
  	// Stays null if scanListSources returns null; getAllSourceNames checks for that.
  	List<Source> sources = null;
  	  	
  	try
  	{
      // A new Imaging object is made on each call, with the same arguments scanImages uses.
      Imaging imaging = new Imaging("ImageClient", 0);
      
      if (imaging != null)
    	sources = imaging.scanListSources(); 
    }
  	catch (Exception ex)
  	{
  	  log.error("Error in TwainClientAPI.getAllSources() message is: " + ex.getMessage());
      throw new Exception("Error in TwainClientAPI.getAllSources() message is: " + ex.getMessage());
  	}
    
    return sources;  
  }
  
  /**
   * Get the names of the scanning sources.
   *
   * @return String array of names of scan sources. Empty if none found.
   */
  public String[] getAllSourceNames() throws Exception
  {
  	List<Source> tmpsources;
    List<String> sources = new ArrayList<String>() ;
    
    try
    {
      tmpsources = getAllSources();
      
      // A null or empty source list yields an empty array rather than null.
      if (tmpsources != null && !tmpsources.isEmpty())
      {
        for (Source source: tmpsources) 
        {
    	  sources.add(source.getSourceName());
    	}                
      }        
    }
    catch (Exception ex) 
    {    	
    	log.error(ex.getMessage());
        // Rethrown as a new Exception carrying only the message text.
        throw new Exception(ex.getMessage());
    }
    
    return sources.toArray(new String[ sources.size() ]);
  }
  
  public int getScanType()
  {
  	return iScanType;
  }

  public void setScanType(int iScanType)
  {
  	this.iScanType = iScanType;
  }
    
  public String getStartingFilename()
  {
  	return sStartingFileName;
  }

  /**
   * Used by both saveOneDocument and clearDirectory to build the merged PDF path.
   */
  public void setStartingFilename(String sStartingFileName)
  {
  	this.sStartingFileName = sStartingFileName;
  }
  
  public boolean getMergeDocuments()
  {
  	return bMergeDocuments;
  }

  public void setMergeDocuments(boolean bMergeDocuments)
  {
  	this.bMergeDocuments = bMergeDocuments;
  }
  
  /** DPI **/
  public int getDPI()
  {
  	return iDPI;
  }

  public void setDPI(int iDPI)
  {
    this.iDPI = iDPI;
  }
  
  /** only applies to a pdf file */
  public boolean getScanInColor()
  {
  	return bScanInColor;
  }

  public void setScanInColor(boolean bScanInColor)
  {
    this.bScanInColor = bScanInColor;
  }
  
  public String getsLicenseName()
  {
    return sLicenseName;
  }

  public void setsLicenseName(String sLicenseName)
  {
    this.sLicenseName = sLicenseName;
  }

  public String getsLicenseCode()
  {
    return sLicenseCode;
  }

  public void setsLicenseCode(String sLicenseCode)
  {
    this.sLicenseCode = sLicenseCode;  
  }
  
  private void addMessage(String message)
  {
  	  // Each message is followed by a "\n\r" pair, so getMessages gives one entry per line.
  	  sMessages.append(message);  	  
  	  sMessages.append("\n\r");  	  
  }
  
  public String getMessages()
  {
  	  // Contains everything added since the last init, which is the messages of the latest scan.
  	  return sMessages.toString();
  }
  
  private void addImportMessage()
  {
	  addMessage("File(s) to import:");
	  
	  for (String importFile: importFilenames) 
	  {
	      addMessage("   " + importFile);
	  }
  }
  
  public List<String> getImportFilenames()
  {
    // Returns the live list rather than a copy; a later scanImages or init empties it.
    return importFilenames;  
  } 
  
}
