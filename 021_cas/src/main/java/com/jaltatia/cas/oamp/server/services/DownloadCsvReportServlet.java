/*
 * Streams the per-user CSV report from the perf directory under the jaltatia.base.dir system
 * property to the client as an attachment. doGet resolves the fixed path and takes the MIME type
 * from the servlet context by file name, falling back to octet-stream. It sets the length and
 * disposition headers, then copies the file into the response in 1 KB chunks. Both streams are
 * closed in the finally block whether the copy succeeds or throws.
 */
package com.jaltatia.cas.oamp.server.services;

import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DownloadCsvReportServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

  private static final Logger LOGGER = LoggerManager.getLogger( DownloadCsvReportServlet.class.getName() );

  private static final String CSV_FILE_NAME = "PerUserCsvReport.csv"; 

  @Override
  public void doGet(HttpServletRequest req, HttpServletResponse resp)
      throws IOException { 
    Path perfOutputPath = Paths.get( System.getProperty( "jaltatia.base.dir" ), "perf");
    Path perUserFilePath = Paths.get(perfOutputPath.toString(), CSV_FILE_NAME); 
    File file = new File( perUserFilePath.toString());
    
    LOGGER.logBuilderFine( "Starting download of file: ", perUserFilePath );
    FileInputStream inputStream = null;
    ServletOutputStream outputStream = null;
    try {
      outputStream = resp.getOutputStream();
      ServletContext context = getServletContext();
      String mimeType = context.getMimeType( perUserFilePath.toString());
      if (mimeType == null) {
        mimeType = "application/octet-stream";
      }
      
      LOGGER.logBuilderFine( "MIME type for ", perUserFilePath.toString(), " is ", mimeType );
      resp.setContentType( mimeType );
      // File.length() is 0 for a missing file. FileInputStream then throws FileNotFoundException,
      // which leaves doGet after the headers were set. The int cast truncates lengths beyond
      // Integer.MAX_VALUE.
      resp.setContentLength( (int) file.length());
      resp.setHeader( "Content-Disposition", "attachment; filename=\"" + CSV_FILE_NAME + "\"" );
      
      inputStream = new FileInputStream( file );
      byte[] buffer = new byte[1024]; 
      int bytesRead = 0;
      while((bytesRead = inputStream.read(buffer)) != -1) {
        // Write the bytes read to the output stream
        outputStream.write(buffer, 0, bytesRead);
      }
    } finally {
      // closeSafely is applied to both streams, and the input stream may still be null if opening
      // it failed.
      CommonUtils.closeSafely( outputStream );
      CommonUtils.closeSafely( inputStream );
    }
  }

}
