package tig;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/** 
 Class to zip and unzip 
 
 CHECK FILES ENCODING : files are read and written with the default
 file.encoding, so it must be identical for writing and reading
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
 
  for (int i=0; i<listOfFiles.length; ++i)
  {
		  System.out.println("Writing file " + listOfFiles[i]);
		  // Open the file to zip (default encoding)
			BufferedReader in = new BufferedReader (new FileReader(listOfFiles[i]));		  
		 			 
			// Add a zip entry
			zip_out.putNextEntry(new ZipEntry(listOfFiles[i]));
			
			// Copy the characters from the input to the output
			int c;
			while ((c = in.read()) != -1) zip_out.write(c);
			
			in.close();
  }
  // close() writes the archive's central directory; without it the file cannot be read as a zip.
  zip_out.close();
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

	// Read all the file
	ZipEntry entry;
	while ( (entry = in.getNextEntry()) != null) 
	{
    // The entry must resolve under the canonical target plus a separator. With target /out, an
    // entry resolving to /outside/x is refused even though it shares the prefix /out.
    System.out.println("Reading file " + entry);    
    // Uncompress the file (default encoding)
		File outFile = new File(directoryPath + FS + entry.toString());
		// Refuse entries that would be written outside the target directory
		if (!outFile.getCanonicalPath().startsWith(outDir.getCanonicalPath() + File.separator))
			throw new IOException("Zip entry outside target directory: " + entry);
		// in.read() returns -1 at the end of the current entry, not the whole archive, so each
		// entry gets its own file.
		BufferedWriter	out = new BufferedWriter (new FileWriter(outFile));    
		
		// Transfer from in to out
		int x;
		while ((x = in.read()) != -1) out.write(x);
	
    out.close();
   } 
 in.close();
}

} //classe
