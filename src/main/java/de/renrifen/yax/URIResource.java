/*
 * Splits a URI's path into a File, the URI of its parent directory, the name before the last dot
 * and the extension after it, and can derive an output location from an input. init fills all five
 * fields from one URI. The two-argument constructor does that for a given output URI, or else
 * builds trunk plus ".output" with the input's extension in the input's directory. The no-argument
 * constructor, or a null output with an input lacking fileURI, leaves every field null.
 */
package de.renrifen.yax;

import java.io.File;
import java.net.URI;

public class URIResource {
    private URI fileURI = null;

    private File file = null;

    private URI directoryURI = null;

    private String fileTrunk = null;

    private String fileExtension = null;

    public URIResource() {
    }

    public URIResource(URI uri) {
        init(uri);
    }

    public URIResource(URI outputURI, URIResource inputURIResource) {
        if (outputURI != null) {
            init(outputURI);
        } else if (inputURIResource.getFileURI() != null) {
            // input file is from type "file"
            directoryURI = inputURIResource.getDirectoryURI();
            fileTrunk = inputURIResource.getFileTrunk() + ".output";
            fileExtension = inputURIResource.getFileExtension();
            // For input /data/a.xml, trunk "a" and extension "xml" give fileTrunk "a.output" and
            // file /data/a.output.xml.
            fileURI = new File(new File(directoryURI), fileTrunk + "." + fileExtension).toURI();
            file = new File(fileURI.getPath());
        }
    }

    private void init(URI uri) {
        fileURI = uri;
        file = new File(fileURI.getPath());
        directoryURI = new File(file.getParent()).toURI();
        String fileName = file.getName();
        int dotOffset = fileName.lastIndexOf(".");
        // Requiring an offset above zero keeps a leading dot in the trunk, so ".profile" has an
        // empty extension, while "a.b.xml" splits into "a.b" and "xml".
        if (dotOffset > 0) {
            fileTrunk = fileName.substring(0, dotOffset);
            fileExtension = fileName.substring(dotOffset + 1, fileName.length());
        } else {
            fileTrunk = fileName;
            fileExtension = "";
        }

    }

    public URI getDirectoryURI() {
        return directoryURI;
    }

    public File getFile() {
        return file;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public String getFileTrunk() {
        return fileTrunk;
    }

    public URI getFileURI() {
        return fileURI;
    }
}
