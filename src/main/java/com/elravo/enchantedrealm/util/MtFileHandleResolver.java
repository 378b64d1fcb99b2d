/*
 * Resolves file names for libGDX asset loaders. A name starting with a slash is read as an
 * absolute filesystem path, and anything else as an internal file.
 */
package com.elravo.enchantedrealm.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;

public class MtFileHandleResolver implements FileHandleResolver 
{	
    @Override
    public FileHandle resolve(String fileName)
    {
        if (fileName.startsWith("/"))
            return Gdx.files.absolute(fileName);

        return Gdx.files.internal(fileName);
    }
}
