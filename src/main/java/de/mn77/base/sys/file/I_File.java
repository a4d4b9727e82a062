package de.mn77.base.sys.file;

import de.mn77.base.error.Err_FileSys;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file, handed in by the library's caller.
 */
public interface I_File {

	/**
	 * Failures to open are reported as the checked Err_FileSys.
	 */
	InputStream read() throws Err_FileSys;

	OutputStream write() throws Err_FileSys;

}
