package pl.edu.sybeto.yadda.tools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * an abstract representation of an output system that may store a passed object, or information about the passed parameters.
 * Used especially - but not only - for the purpose of making a content backup
 *
 */
public interface DumpOutput {
    
    /**
     * This method is called before a new pack is given. The index is a just counter (starting from 0) in the series of calls to openNextPack() for this object.
     * such semantics leaves a room for several possible interpretations, for example:
     *  - this may means: a new ZIP file was opened, and so on 
     *  - this may means: a new -n*index- directory was created
     */
    void openNextPack(int index) throws IOException;
    /**
     * Used for FileBasedContentStorer
     * @throws IOException 
     */
    void storeRecord(String id, File content,long lastModified) throws IOException;
    /**
     * Used for Base64 encoded content, o.e. DatabaseContentStorer, SqliteContentStorer, BufferedContentStorer
     * @throws IOException 
     */
    void storeRecord(String id, InputStream content,long lastModified) throws IOException;
    /**
     * Used for other kinds of storagers
     * @throws IOException 
     */
    void storeRecord(String id, String content) throws IOException;
    /**
     * Used for other kinds of storagers, especially for YXSLs and other non-content objects
     * @throws IOException 
     */
    void storeRecord(String id, byte[] content) throws IOException;
    
    /**
     * This method closes the storage. A storage that has been closed cannot be used again
     */
    void close();
    
    /**
     * This method closes the storage in a manner notifying that something went wrong, and so the storage should not be used any more.
     * It is not relient if this calls close() on the to-be-closed storage
     */
    void cancel();
    
    /**
     * returns the size (bytes) of all information stored within, without the headers/extra etc.
     */
    long getSize();
}
