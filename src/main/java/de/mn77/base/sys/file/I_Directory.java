package de.mn77.base.sys.file;

import de.mn77.base.error.Err_FileSys;

/**
 * A directory, handed in by the library's caller.
 */
public interface I_Directory {

	/**
	 * @return the file name.suffix in this directory, whether or not it exists yet
	 */
	I_File fileMay( String name, String suffix ) throws Err_FileSys;

}
