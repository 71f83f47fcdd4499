// Stands in for the messaging framework's DirectoryWalker: visits every regular file under a directory, recursively.
package com.ralnotro.middleware.filesystem;

import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MiddlewareException;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public abstract class DirectoryWalker
{
    protected DirectoryWalker()
    {
    }

    /**
     * Calls onFile for each regular file under path, in name order within each directory, going into
     * subdirectories as they come (linked directories are not entered, so a link loop cannot trap the walk).
     * A path that is not a directory gives STATUS_CODE_NOT_FOUND; a directory that cannot be listed, STATUS_CODE_FAILURE.
     */
    public void walk(String path) throws MiddlewareException
    {
        File directory = new File(path);
        if (!directory.isDirectory())
            throw new MiddlewareException(StatusCode.STATUS_CODE_NOT_FOUND, "'" + path + "' is not a directory");
        String basicPath = path.replace(File.separatorChar, '/');
        while (basicPath.length() > 1 && basicPath.endsWith("/"))
            basicPath = basicPath.substring(0, basicPath.length() - 1);
        walkDirectory(directory, basicPath);
    }

    private void walkDirectory(File directory, String basicPath) throws MiddlewareException
    {
        String[] names = directory.list();
        if (names == null)
            throw new MiddlewareException(StatusCode.STATUS_CODE_FAILURE, "cannot list directory '" + basicPath + "'");
        Arrays.sort(names);
        String prefix = basicPath.endsWith("/") ? basicPath : basicPath + "/";
        for (String name : names)
        {
            File file = new File(directory, name);
            if (file.isFile())
                onFile(name, prefix + name);
            else if (file.isDirectory() && !Files.isSymbolicLink(file.toPath()))
                walkDirectory(file, prefix + name);
        }
    }

    /**
     * Called for each file found: fileName is the file's name alone, basicFileName its full path
     * (the walked path, then the names below it, joined with '/').
     */
    protected abstract void onFile(String fileName, String basicFileName) throws MiddlewareException;
}
