/*
 * Declares the callbacks a file transfer reports to: error, notice, warning and status messages
 * tied to line numbers, raw chunks with an end flag, and file steps from begin through save, end,
 * abort or delete.
 */
package ValnoTro;

public interface FileTransferListener extends java.util.EventListener {
    
    public void sendError (int line, String message);
    
    public void sendNotice (String fileName, int line, String message);
    
    public void sendWarning (int line, String message);
    
    public void sendStatus (int line, String message);
    
    public void sendChunk (String message, byte[] buffer, boolean eof);
    
    public void beginFile (String datetime);
    
    public void saveFile (String datetime, String fileName, byte[] buffer);
    
    public void endFile (String datetime);
    
    public void writeChunk (String datetime, String fileName, byte[] buffer, boolean[] eof);
    
    public void readChunk (String datetime, String fileName, byte[] buffer, boolean[] eof);
    
    public void abortFile(String message);
    
    public void deleteFile(String fileName);
}
