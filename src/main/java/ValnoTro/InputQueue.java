package ValnoTro;

import java.util.ArrayDeque;

/**
 * Chunks received and not yet taken.
 */
class InputQueue extends ArrayDeque<PendingChunk>
{
}
