/*
 * Declares chat operations over ApiClient: listing a message's files into a download directory and
 * looking up chat and message ids; every call can throw IOException or FeedException.
 */
package ValnoTro;

import java.io.IOException;

public interface ChatApi extends ApiClient {

  LocalFile[] listFiles(String chatUuid, String messageUuid, String downloadDir) throws IOException, FeedException;

  boolean hasMessage(String chatId, String messageId) throws IOException, FeedException;

  String getChatMessageId(String chatId, String messageId) throws IOException, FeedException;

  String getChatId(String chatId) throws IOException, FeedException;
}
