package de.lanrovia.util.inout.zip;

import de.lanrovia.msg.Msg;
import de.lanrovia.upcast.upl.prg.UplException;
import de.lanrovia.upcast.upl.val.UPLList;
import de.lanrovia.util.Pair;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.inout.InputProxy;
import de.lanrovia.util.inout.OutputProxy;
import de.lanrovia.util.log.LogEvent;
import de.lanrovia.util.log.LogSource;
import de.lanrovia.util.log.StaticLogger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipArchiver
{
  private LogSource log = null;
  public ZipArchiver(LogSource l)
  {
    this.log = l;
  }
  public ZipArchiver()
  {
    this(StaticLogger.getLogger());
  }

  /**
   * This function creates a ZIP archive from the DiskFiles and/or Directories 
   * specified in zipSpec.
   * The base folder can be specified to prevent parts of the local path from 
   * being included in the archive, as these are absolute paths.
   * 
   * @param zipFile   DiskFile pointing to the archive (on the DiskFileSystem)
   * @param baseFolder DiskFile pointing to the base folder (on the DiskFileSystem)
   * @param zipSpec   The UPLList containing the specs for the entries. This can 
   *                  be files and/or directories
   * @see UPLList
   */
  public void create(DiskFile zipFile, DiskFile baseFolder, UPLList zipSpec)
  {
    this.writeArchive(zipFile, baseFolder, zipSpec, false);
  }

  /**
   * This function appends a ZIP archive by the 
   * DiskFiles and/or Directories specified in zipSpec.
   * The base folder can be specified to prevent parts of the local path from 
   * being included in the archive, as these are absolute paths.
   * 
   * Please note, that this function first unzips the existing archive, and the
   * re-zips it with the new files.
   * 
   * @param zipFile   DiskFile pointing to the archive (on the DiskFileSystem)
   * @param baseFolder DiskFile pointing to the base folder (on the DiskFileSystem)
   * @param zipSpec   The UPLList containing the specs for the entries. This can 
   *                  be files and/or directories
   * @see UPLList
   */
  public void append(DiskFile zipFile, DiskFile baseFolder, UPLList zipSpec)
  {
    this.writeArchive(zipFile, baseFolder, zipSpec, true);
  }

  /**
   * Writes the archive; when appending, entries of the existing archive are
   * kept unless a new entry with the same name replaces them.
   */
  private void writeArchive(DiskFile zipFile, DiskFile baseFolder, UPLList zipSpec, boolean boAppend)
  {
    OutputStream fileOutputStream = null;
    ZipOutputStream zipOutputStream = null;
    ArrayList oldEntries = new ArrayList();
    ArrayList newEntries = new ArrayList();
    ArrayList entriesToAdd = new ArrayList();
    ByteArrayOutputStream zipBuffer = new ByteArrayOutputStream();
    boolean boStreamOkay = true;
    try
    {
      // An existing empty file is treated like a missing one, because ZipFile cannot open an empty
      // archive.
      if(boAppend && zipFile.exists() && (zipFile.getFile().length()>0))
      {
        ZipFile zipFI = new ZipFile(zipFile.getFile());
        for (Enumeration entries = zipFI.entries(); entries.hasMoreElements();)
        {
          ZipEntry entry = (ZipEntry) entries.nextElement();
          ZipEntry copy = (ZipEntry)entry.clone();
          if (copy.getMethod() == ZipEntry.DEFLATED)
            copy.setCompressedSize(-1);
          if (entry.isDirectory())
          {
            // Directory entries carry no data; writeEntry only writes a header for them.
            oldEntries.add(new Pair(copy,null));
            continue;
          }
          InputStream is = zipFI.getInputStream(entry);
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          int c;
          byte[] buf = new byte[1024];
          while ((c = is.read(buf)) >= 0)
            baos.write(buf, 0, c);
          is.close();
          baos.close();
          // Old entry data is kept fully in memory, because the same file is overwritten below;
          // large archives need matching heap.
          oldEntries.add(new Pair(copy,baos.toByteArray()));
        }
        zipFI.close();
      }
      
      // Opening the output truncates the archive, which is why old entries had to be read first
      // and the archive is built in memory and only written to the file once complete.
      zipOutputStream = new ZipOutputStream(zipBuffer);
    }
    catch (Exception e)
    {
      boStreamOkay = false;
    }
    
    if (!boStreamOkay)
    {
      // Read and open failures are all reported with this single message, and nothing is written.
      log.message(Msg.kFileNotWritable,zipFile.toLocalPathString());
    }
    else
    {
      log.detail("ZIP archive {0} could be opened for writing",zipFile.toLocalPathString());
      try
      {
        for (int i = 0; i < zipSpec.getLength(); i++)
        {
          UPLList fileSpec = (UPLList) zipSpec.getValue(i);
          String itemName = fileSpec.getValue(0).getAsString();
          int itemMethod = ZipEntry.DEFLATED;
          String prefix = null;
          String searchFlags = "DF";
          // Each spec item is a list of the name and then a list of name/value option pairs;
          // unknown options and method values are ignored, leaving DEFLATED as the default.
          UPLList options = (UPLList) fileSpec.getValue(1);
          for (int j = 0; j < options.getLength(); j++)
          {
            UPLList option = (UPLList) options.getValue(j);
            String attrName = option.getValue(0).getAsString().toLowerCase();
            String attrValue = option.getValue(1).getAsString();
            if (attrName.equalsIgnoreCase("METHOD"))
            {
              if (attrValue.equalsIgnoreCase("DEFLATED"))
                itemMethod = ZipEntry.DEFLATED;
              else if (attrValue.equalsIgnoreCase("STORED"))
                itemMethod = ZipEntry.STORED;
            }
            else if (attrName.equalsIgnoreCase("PREFIX"))
            {
              prefix = attrValue;
            }
            else if (attrName.equalsIgnoreCase("SEARCHFLAGS"))
            {
              // searchflags As String
              // ---------------------
              // * D -- (d)irectories
              // * F -- (f)iles
              // * H -- (h)idden
              searchFlags = attrValue.toUpperCase();
            }
          }
          ArrayList singleEntryEntries = collectEntries(itemName,baseFolder,itemMethod,prefix,searchFlags);
          newEntries.addAll(singleEntryEntries);
        }    
        
        // Merge: old entries keep their order, and a new entry with the same name takes the old
        // entry's place; remaining new entries follow in spec order. Only the first new match is
        // consumed, so duplicate new names still produce duplicate entries and ZipOutputStream
        // throws.
        boolean finished = false;
        while(!finished)
        {
          if(oldEntries.size()>0)
          {
            Pair oldE = (Pair)oldEntries.get(0);
            for(int nIterator=0;nIterator<newEntries.size();nIterator++)
            {
              Pair newE = (Pair)newEntries.get(nIterator);
              if(((ZipEntry)newE.first()).getName().equals(((ZipEntry)oldE.first()).getName()))
              {
                // the new entry replaces the old one with the same name
                oldEntries.remove(0);
                entriesToAdd.add(new Pair(newE.first(),newE.second()));
                newEntries.remove(nIterator);
                oldE = null;
                break;
              }
            }
            if(oldE != null)
            {
              entriesToAdd.add(new Pair(oldE.first(),oldE.second()));
              oldEntries.remove(0);
            }
          }
          else
          {
            for(int nIterator=0;nIterator<newEntries.size();nIterator++)
            {
              Pair newE = (Pair)newEntries.get(nIterator);
              entriesToAdd.add(new Pair(newE.first(),newE.second()));
            }
            oldEntries.clear();
            newEntries.clear();
            finished = true;
          }
        }
        
        for(int nIterator=0;nIterator<entriesToAdd.size();nIterator++)
        {
          Pair toAdd = (Pair)entriesToAdd.get(nIterator);
          this.writeEntry(zipOutputStream, toAdd);
        }
        
        zipOutputStream.flush();
        zipOutputStream.close();
        fileOutputStream = zipFile.getOutputStream(false);
        if (fileOutputStream != null)
          fileOutputStream.write(zipBuffer.toByteArray());
        else
          log.message(Msg.kFileNotWritable,zipFile.toLocalPathString());
      }
      catch (ZipException t)
      {
        // Errors are logged and not rethrown, so callers cannot tell whether the archive was
        // written.
        log.message(Msg.kError,t.toString(),t);
      }
      catch (Exception e)
      {
        log.message(Msg.kError,e.toString(),e);
      }
      finally
      {
        // Closes the file stream, which is only opened once the archive was built completely.
        if (fileOutputStream != null)
          OutputProxy.close(null,fileOutputStream,log);
      }
    }
  }

  /**
   * Collects the entries for a file or, recursively, for a folder.
   * 
   * @param itemName    path of the file or folder to add
   * @param baseFolder  folder the item has to be inside of
   * @param iM          ZIP method of the entries
   * @param prefix      name prefix replacing the relative path, or null
   * @param searchFlags which kinds of files to include
   */
  private ArrayList<Pair<ZipEntry,InputProxy>> collectEntries(String itemName, DiskFile baseFolder, int iM, String prefix, String searchFlags) throws UplException
  {
    byte data[] = new byte[1024];
    CRC32 crc = new CRC32();
    ArrayList out = new ArrayList();
    ZipEntry ze = null;
    InputProxy ip = null;
    DiskFile zipFile = new DiskFile(itemName);
    // Plain string prefix test on URL forms, for example base "/a/b" also accepts "/a/bc/x".
    if(!zipFile.toURLStringNoTrailingSeparator().startsWith(baseFolder.toURLStringNoTrailingSeparator()))
    {
      throw new UpcastException(new LogEvent(Msg.kError,"the file to be added (" + zipFile.toLocalPathString() + ") has to be inside baseFolder (" + baseFolder.toLocalPathString() + ")"));
    }
    try
    {
      if (zipFile.isFolder())
      {
        // ZIP-File = DIR -> recurse
        File[] list = zipFile.getFile().listFiles();
        // zip all list entries
        for (int nIterator = 0;nIterator < list.length;nIterator++)
        {
          // Hidden entries are skipped unless the flags contain H.
          if(list[nIterator].isHidden() && (searchFlags.indexOf('H') <= -1))
          {
            // wrong search flags .. hidden entries don't want to be zipped
            continue;
          }
          if(list[nIterator].isFile() && (searchFlags.indexOf('F') > -1))
          {
            DiskFile child = new DiskFile(list[nIterator]);
            ArrayList fileStuff = collectEntries(child.toLocalPathString(),baseFolder, iM, prefix, searchFlags);
            out.addAll(fileStuff);
          }
          else if(list[nIterator].isDirectory() && (searchFlags.indexOf('D') > -1))
          {
            DiskFile child = new DiskFile(list[nIterator]);
            ArrayList fileStuff = collectEntries(child.toLocalPathString(),baseFolder, iM, prefix, searchFlags);
            out.addAll(fileStuff);
          }
        }
        
      } 
      else if (zipFile.getFile().isFile())
      {
        String zipFileName = null;
        if (prefix != null) // if a prefix has been set in the setting, use this for the zipped file name
        {
          // With a prefix, the relative path is dropped and only the file name is kept, for
          // example prefix "doc/" and file "x/y.txt" give "doc/y.txt"; files with the same name in
          // subfolders then collide.
          zipFileName = prefix + zipFile.getName();
        } 
        else
        // create fully qualified name
        {
          // Without a prefix the name is the path relative to the base folder, for example base
          // "/a" and file "/a/b/c.txt" give "b/c.txt".
          zipFileName = zipFile.toURLStringNoTrailingSeparator().substring(baseFolder.toURLStringNoTrailingSeparator().length());
          if (zipFileName.startsWith("/"))
          {
            zipFileName = zipFileName.substring(1);
          }
        }
        log.detail("adding file {0} to ZIP archive",zipFileName);
        ze = new ZipEntry(zipFileName);
        ze.setMethod(iM);
        // figure out sizes in case of STORED-method
        if (iM == ZipEntry.STORED)
        {
          ze.setSize(zipFile.getFile().length());
          ze.setCompressedSize(ze.getSize());
          crc.reset();
          BufferedInputStream in = new BufferedInputStream(zipFile.getInputStream(true));
          int count;
          while ((count = in.read(data)) != -1)
          {
            crc.update(data,0,count);
          }
          in.close();
          ze.setCrc(crc.getValue());
        }
        // The file data is only read in writeEntry, so the file must still exist until the archive
        // is written.
        ip = new InputProxy(zipFile);
        out.add(new Pair(ze,ip));
      }
    }
    catch (Exception t)
    {
      throw new UpcastException(t);
    }
    return out;
  }
  
  
  /**
   * Writes a single entry, taking its data from a byte array or an InputProxy.
   */
  private void writeEntry(ZipOutputStream zos, Pair<ZipEntry,Object> zipEntry) throws UpcastException
  {
    try
    {
      // Entries whose data is neither a byte array nor an InputProxy get an opened entry that is
      // never closed here; the next putNextEntry closes it.
      zos.putNextEntry(zipEntry.first());
      if(zipEntry.first().isDirectory())
      {
        // don't write anything for a directory
        zos.closeEntry();
      }
      else if(zipEntry.second() instanceof byte[])
      {
        zos.write((byte[])zipEntry.second());
        zos.closeEntry();
      }
      else if(zipEntry.second() instanceof InputProxy)
      {
        InputProxy proxy = (InputProxy)zipEntry.second();
        int count;
        byte[] data = new byte[1024];
        InputStream is = proxy.getByteStream();
        while ((count = is.read(data)) != -1)
        {
          zos.write(data, 0, count);
        }
        proxy.close();
        // have to do this AFTER closing the stream
        zos.closeEntry();
      }
    }
    catch(IOException ex)
    {
      throw new UpcastException(ex);
    }
  }
}
