/*
 * Unpacks an archive that must hold at least one .apk entry and a .json entry into a per-archive
 * directory under the app's private files directory. The constructor indexes the entries and
 * rejects unusable archives. extractApks and extractJson then copy entries out, and cleanup closes
 * the archive and deletes what was written. Every output path goes through resolveEntry, and each
 * file is written under a .tmp name before being renamed into place. Extraction must happen before
 * cleanup, because cleanup closes the shared ZipFile.
 */
package com.obbedex.vending.installing;

import android.content.Context;
import android.text.TextUtils;

import com.obbedex.store.util.FileUtils;

import io.sentry.instrumentation.file.SentryFileOutputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ApkPureXapkExtractor{

	/**
	 * Holds every entry whose name ends in .apk, compared case-insensitively, in archive order.
	 */
	private final List apkEntries = new ArrayList();
	private ZipFile zipFile;
	/**
	 * Holds the last .json entry seen during the scan; a later match replaces an earlier one.
	 */
	private ZipEntry jsonEntry;
	private File extractDir;
	private File extractedFile;

	public ApkPureXapkExtractor(File zipFile, Context context) throws IOException{
		this.zipFile = new ZipFile(zipFile);
		Enumeration enumeration = this.zipFile.entries();
		while (enumeration.hasMoreElements()){
			ZipEntry zipEntry = (ZipEntry)enumeration.nextElement();
			if(zipEntry == null){
				continue;
			}
			String name = zipEntry.getName();
			if(TextUtils.isEmpty(name)){
				continue;
			}
			if(name.toUpperCase().endsWith(".APK")){
				apkEntries.add(zipEntry);
			}
			else if(name.toUpperCase().endsWith(".JSON")){
				jsonEntry = zipEntry;
			}
		}
		if(apkEntries.size() < 1){
			this.zipFile.close();
			throw new IOException("trying to parse the bad apkPure xpak(apks size is zero) zip file!!");
		}
		if(jsonEntry==null){
			this.zipFile.close();
			throw new IOException("trying to parse the bad apkPure xpak(not json file) zip file!!");
		}
		// The output directory is named after the archive file, so game.xapk becomes
		// filesDir/game.xapk. It is not created here.
		extractDir = new File(context.getFilesDir(),zipFile.getName());
	}

	/**
	 * Returns baseDir/entryName only if its canonical path stays inside baseDir, so an entry like
	 * ../x.apk throws IOException.
	 */
	private static File resolveEntry(File baseDir, String entryName) throws IOException{
		File target = new File(baseDir, entryName);
		String basePath = baseDir.getCanonicalPath();
		// The trailing separator keeps a sibling such as /files/game2 from passing the prefix test
		// for /files/game.
		if(!basePath.endsWith(File.separator)){
			basePath += File.separator;
		}
		if(!target.getCanonicalPath().startsWith(basePath)){
			throw new IOException("zip entry " + entryName + " is outside of " + baseDir);
		}
		return target;
	}

	public void cleanup() throws IOException{
		if(zipFile != null){
			zipFile.close();
		}
		if(extractDir != null && extractDir.exists()){
			FileUtils.deleteContents(extractDir);
			extractDir.delete();
		}
		if(extractedFile != null && extractedFile.exists()){
			extractedFile.delete();
		}
	}

	public File extractApks() throws IOException{
		Iterator it = apkEntries.iterator();
		while (it.hasNext()){
			ZipEntry entry = (ZipEntry) it.next();
			if(entry==null){
				continue;
			}
			// Entries stored in subfolders, for example splits/a.apk, get their parent directories
			// created before writing.
			File tmpApkPath = resolveEntry(extractDir,entry.getName()+".tmp");
			File parent = tmpApkPath.getParentFile();
			if(!parent.exists() && !parent.mkdirs()){
				throw new IOException("create parent path: " + parent + " for unzip apks file failed!!");
			}
			byte[] buffer = new byte[128*1024];
			try(InputStream inputStream = zipFile.getInputStream(entry);
				FileOutputStream fos = SentryFileOutputStream.Factory.create(new FileOutputStream(tmpApkPath), tmpApkPath)){
				int length = -1;
				while((length = inputStream.read(buffer)) != -1){
					fos.write(buffer,0,length);
				}
				fos.flush();
			}
			File apkPath = resolveEntry(extractDir,entry.getName());
			// Writing under .tmp first means the final name appears only once the copy is
			// complete.
			if(!tmpApkPath.renameTo(apkPath)){
				throw new IOException("rename the apks file: "
					+ tmpApkPath.getAbsolutePath()
					+" to "
					+ apkPath.getAbsolutePath()
					+" failed!!");
			}
		}
		return extractDir;
	}

	public File extractJson() throws IOException{
		if(jsonEntry!=null){
			File tmpJsonPath = resolveEntry(extractDir,jsonEntry.getName()+".tmp");
			File parent = tmpJsonPath.getParentFile();
			if(!parent.exists() && !parent.mkdirs()){
				throw new IOException("create parent path: " + parent + " for unzip apks file failed!!");
			}
			byte[] buffer = new byte[128*1024];
			try(InputStream inputStream = zipFile.getInputStream(jsonEntry);
				FileOutputStream fos = SentryFileOutputStream.Factory.create(new FileOutputStream(tmpJsonPath), tmpJsonPath)){
				int length = -1;
				while((length = inputStream.read(buffer)) != -1){
					fos.write(buffer,0,length);
				}
				fos.flush();
			}
			File jsonPath = resolveEntry(extractDir,jsonEntry.getName());
			if(!tmpJsonPath.renameTo(jsonPath)){
				throw new IOException("rename the apks file: "
					+ tmpJsonPath.getAbsolutePath()
					+" to "
					+ jsonPath.getAbsolutePath()
					+" failed!!");
			}
			// Remembered so that cleanup can delete the extracted manifest.
			extractedFile = jsonPath;
			return jsonPath;
		}
		return null;
	}

}
