package pl.edu.sybeto.yadda.common.io;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.NullArgumentException;

/**
 * A <code>DirectoryTreeWalker</code> is an iterator facility used to traverse a directory tree. When the batch size
 * is reached, the algorithm returns a batch of files and a so-called
 * <em>resumption token</em>, which allows the algrithm to pick up from the point at which the last file was processed.
 * 
 * <p>
 * The resulting collection of files is sorted by name (normal sorting applies, eg <var>file10.txt</var> comes before
 * <var>file2.txt</var>) and <strong>is not sorted earlier than by directory</strong>. This means that it's the
 * responsibility of the walker client to sort the results according to the requirement. However, behavior of the tree
 * walker is 'predictable' and repeatable on the same file system on the same platform. This means that components such
 * as blacklist filters can be used to prevent files from being processed.
 * </p>
 * 
 */
public class DirectoryTreeWalker {
  protected int batchSize = 128;


  /**
   * Lists all files rooted at the <var>rootDirectory</var> optionally matching the <var>filter</var>. Start the
   * algorithm from the first file.
   */
  public Results listFiles(File rootDirectory, FileFilter filter, FileFilter levelOnWhichReturnAccepted) {
    if (rootDirectory == null) {
      throw new NullArgumentException("rootDirectory");
    }

    if (!rootDirectory.isDirectory()) {
      throw new IllegalArgumentException("rootDirectory must be a directory");
    }

    return listFiles(new Token(rootDirectory, filter, levelOnWhichReturnAccepted, null));
  }


  /**
   * Lists all files using (@ref Token)s.
   */
  public Results listFiles(Token resumptionToken) {
    if (resumptionToken == null) {
      throw new NullArgumentException("resumptionToken");
    }

    String[] tokenPath = null;

    if (resumptionToken.getLastEntry() != null) {
      // The token path starts with ".", so index 0 is the root marker and index depth matches the
      // entry name at that level.
      tokenPath = resumptionToken.getLastEntry().split(Pattern.quote(File.separator));
    }

    File rootDirectory = resumptionToken.getRootDirectory();
    FileFilter filter = resumptionToken.getFilter();
    FileFilter levelOnWhichReturnAccepted = resumptionToken.getLevelOnWhichReturnAccepted();
    Results results = new Results();

    go(results, rootDirectory, rootDirectory, filter, levelOnWhichReturnAccepted, tokenPath, ".", 1);

    return results;
  }


  /**
   * Core recursive algorithm.
   * 
   * @param results file result collector, which can also represent the required batch size
   * @param root file tree root
   * @param dir current directory
   * @param filter optional file filter, may be <code>null</code>
   * @param levelOnWhichReturnAccepted a file filter used to limit the number of holders, in which the process of
   *          traversing the files collection will be devided into.
   *          <p>
   *          For example, as tree walker does not support probing on delivery date basis, a filter can be created to
   *          generate tree matching dates in the following format <em>yyyy/MM/dd</em> and on <em>yyyy/MM</em>
   *          basis. Typically, the set of files on the <em>yyyy/MM/dd</em> level will be considered to be smaller,
   *          due to temporal distribution of incoming files.
   *          </p>
   * @param tokenPath a token path to start from. May be <code>null</code> to start in the very beginning.
   * @param currentPath current path
   * @param depth how deep are we in current path
   * @return <code>true</code> if the process completed all files from this directory tree, <code>false</code> if a
   *         resumption token with the last file name was returned
   */
  protected boolean go(Results results, File root, File dir, FileFilter filter,
      FileFilter levelOnWhichReturnAccepted, String[] tokenPath, String currentPath, int depth) {
    String[] list = dir.list();

    if (list == null) {
      // not a readable directory
      return true;
    }

    List<String> fileNames = new ArrayList<String>(Arrays.asList(list));

    Collections.sort(fileNames);

    for (String fileName : fileNames) {
      /*
       * skip to token if any
       */
      if ((tokenPath != null) && (tokenPath.length > depth)
          && (tokenPath[depth].compareTo(fileName) > 0)) {
        continue;
      }

      /*
       * we are on the tokenPath, so these are the 'recently processed' files. if the file is processed, skip it
       * (assuming the same token) otherwise do not security check file acceptance, it has been taken care of at
       * some earlier stage
       */
      boolean onTokenPath = ((tokenPath != null) && (tokenPath.length > depth))
          && (tokenPath[depth].compareTo(fileName) == 0);
      File file = new File(dir.getAbsolutePath() + File.separator + fileName);

      // a file on the token path was already returned in the previous batch
      if (onTokenPath && file.isFile()) {
        continue;
      }

      if (!onTokenPath) {
        if ((filter == null) || filter.accept(file)) {
          results.addFile(file);
        }
      }

      // A batch may exceed batchSize: it is cut only in directories that
      // levelOnWhichReturnAccepted accepts. That filter must not be null.
      if ((results.getFiles().size() >= batchSize) && levelOnWhichReturnAccepted.accept(dir)) {
        // The token records the path relative to root, for example "./2010/05/a.xml", so the next
        // call can skip up to that entry.
        Token token = new Token(root, filter, levelOnWhichReturnAccepted, currentPath + File.separator
            + file.getName());

        results.setResumptionToken(token);

        return false;
      }

      if (file.isDirectory()) {
        /*
         * descent here borrowing possible token State, forget it as soon as we reach the level
         */
        if (!go(results, root, file, filter, levelOnWhichReturnAccepted, (onTokenPath) ? tokenPath
            : null, currentPath + File.separator + file.getName(), depth + 1)) {
          return false;
        }
      }
    }

    return true;
  }


  /**
   * @return the batchSize
   */
  public int getBatchSize() {
    return batchSize;
  }


  /**
   * @param batchSize the batchSize to set
   */
  public void setBatchSize(int batchSize) {
    this.batchSize = batchSize;
  }


  public static class Results {
    protected final List<File> files = new ArrayList<File>();
    protected Token resumptionToken;


    public List<File> getFiles() {
      return files;
    }


    public void setFiles(Collection<File> files) {
      this.files.clear();
      this.files.addAll(files);
    }


    public void addFile(File file) {
      files.add(file);
    }


    public Token getResumptionToken() {
      return resumptionToken;
    }


    public void setResumptionToken(Token resumptionToken) {
      this.resumptionToken = resumptionToken;
    }
  }

  public static class Token implements Serializable {
    private static final long serialVersionUID = -733651713528650449L;
    protected File rootDirectory;
    protected FileFilter filter;
    protected FileFilter levelOnWhichReturnAccepted;
    protected String lastEntry;


    protected Token(File rootDirectory, FileFilter filter, FileFilter levelOnWhichReturnAccepted, String lastEntry) {
      this.rootDirectory = rootDirectory;
      this.filter = filter;
      this.levelOnWhichReturnAccepted = levelOnWhichReturnAccepted;
      this.lastEntry = lastEntry;
    }


    /**
     * @return the rootDirectory
     */
    protected File getRootDirectory() {
      return rootDirectory;
    }


    /**
     * @param rootDirectory the rootDirectory to set
     */
    protected void setRootDirectory(File rootDirectory) {
      this.rootDirectory = rootDirectory;
    }


    /**
     * @return the filter
     */
    protected FileFilter getFilter() {
      return filter;
    }


    /**
     * @param filter the filter to set
     */
    protected void setFilter(FileFilter filter) {
      this.filter = filter;
    }


    /**
     * @return Returns the levelOnWhichReturnAccepted.
     */
    public FileFilter getLevelOnWhichReturnAccepted() {
      return levelOnWhichReturnAccepted;
    }


    /**
     * @param levelOnWhichReturnAccepted The levelOnWhichReturnAccepted to set.
     */
    public void setLevelOnWhichReturnAccepted(FileFilter levelOnWhichReturnAccepted) {
      this.levelOnWhichReturnAccepted = levelOnWhichReturnAccepted;
    }


    /**
     * @return the lastEntry
     */
    protected String getLastEntry() {
      return lastEntry;
    }


    /**
     * @param lastEntry the lastEntry to set
     */
    protected void setLastEntry(String lastEntry) {
      this.lastEntry = lastEntry;
    }
  }
}
