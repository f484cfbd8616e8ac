package tig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/** 
 Class to zip and unzip 
 
 Files are copied byte for byte, whatever their encoding
  -------------------*/ 

public abstract class Zip implements GeneralConstants {

/**
* Zip a file
*/
/*---------------*/
static public void zipFiles(String zipFilePath, String[] listOfFiles) throws IOException
/*---------------*/
{
	// Entry names are the paths exactly as given, so unzipping recreates them under the target
	// directory.
	ZipOutputStream zip_out = new ZipOutputStream(new FileOutputStream(zipFilePath));
  try {
  for (int i=0; i<listOfFiles.length; ++i)
  {
		  System.out.println("Writing file " + listOfFiles[i]);
		  // Open the file to zip
			BufferedInputStream in = new BufferedInputStream (new FileInputStream(listOfFiles[i]));		  
			try {
		 			 
			// Add a zip entry
			zip_out.putNextEntry(new ZipEntry(listOfFiles[i]));
			
			// Copy the bytes from the input to the output
			int c;
			while ((c = in.read()) != -1) zip_out.write(c);
			} finally {
			in.close();
			}
  }
  } finally {
  // close() writes the archive's central directory; without it the file cannot be read as a zip.
  zip_out.close();
  }
}


/**
* Unzip a file to a directory
*/
static public void unzipFile(String zipFilePath, String directoryPath) throws IOException
{
	// Create the directory if it doesn't exist
	File outDir = new File(directoryPath);
	// The boolean result is ignored, so an existing directory is fine; a failure only shows when a
	// file is opened.
	outDir.mkdirs();
	
	// Open the zip file
	ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFilePath)));
	try {

	// Read all the file
	ZipEntry entry;
	while ( (entry = in.getNextEntry()) != null) 
	{
    // The entry must resolve under the canonical target plus a separator. With target /out, an
    // entry resolving to /outside/x is refused even though it shares the prefix /out.
    System.out.println("Reading file " + entry);    
    // Uncompress the file
		File outFile = new File(directoryPath + FS + entry.toString());
		// Refuse entries that would be written outside the target directory
		if (!outFile.getCanonicalPath().startsWith(outDir.getCanonicalPath() + File.separator))
			throw new IOException("Zip entry outside target directory: " + entry);
		// Entry names may hold folders, as zipFiles writes them for paths with folders.
		outFile.getParentFile().mkdirs();
		// in.read() returns -1 at the end of the current entry, not the whole archive, so each
		// entry gets its own file.
		BufferedOutputStream	out = new BufferedOutputStream (new FileOutputStream(outFile));    
		try {
		// Transfer from in to out
		int x;
		while ((x = in.read()) != -1) out.write(x);
		} finally {
    out.close();
		}
   } 
	} finally {
 in.close();
	}
}

} //classe
