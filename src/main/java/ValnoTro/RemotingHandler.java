/*
 * Declares callbacks for a remote run's output: notices, messages, warnings, data chunks with
 * stream id and sizes, a return code, and close.
 */
package ValnoTro;

public interface RemotingHandler extends BaseHandler {
    
    public void onNotice (String fileName, int lineNumber, String message);
    
    public void onMessage (int line, String message);
    
    public void onWarning (int lineNumber, String message);
    
    public void onCode (int returnCode);
    
    public void onData (int streamId, long streamSize, int dataSize, byte[] dataChunk);
    
    public void onClose(int returnCode);
}
