/*
 * Contract of an image wrapper that exposes its pixels as a BufferedImage, a Swing Icon or PNG
 * bytes, can be copied and disposed, and saves to a path or into an I_Directory in one of the
 * IMAGE_FORMAT formats.
 */
package de.mn77.lib.graphic;

import de.mn77.base.error.Err_FileSys;
import de.mn77.base.sys.file.I_Directory;
import de.mn77.base.sys.file.I_File;

import java.awt.image.BufferedImage;

import javax.swing.Icon;

public interface I_Image {

	I_Image copy();

	void dispose();

	byte[] getBytesPNG();

	int getColorBitsOriginal();

	int getHeight();

	Icon getIcon();

	BufferedImage getImage();

	int getWidth();

	I_File save( I_Directory dir, String name, IMAGE_FORMAT format, boolean append ) throws Err_FileSys;

	void save( String path, IMAGE_FORMAT format, boolean append ) throws Err_FileSys;

	void saveJPEG( String path, boolean append ) throws Err_FileSys;

	void saveJPEG( String path, int quality, boolean append ) throws Err_FileSys;

}
