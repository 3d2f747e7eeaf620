/*
 * Gives every thread its own context, made lazily through a ThreadLocal. setRequest stores the
 * request that getSession later returns, and it stays until it is replaced, even across tasks on a
 * reused thread.
 */
package ValnoTro;

/**
 * What the current thread works on: the request it serves now, which is its session.
 */
public class ThreadContext
{
    private static final ThreadLocal<ThreadContext> CURRENT = ThreadLocal.withInitial(ThreadContext::new);

    private ProviderRequest request;

    public static ThreadContext getInstance()
    {
        return CURRENT.get();
    }

    public void setRequest(ProviderRequest request)
    {
        this.request = request;
    }

    public ProviderRequest getSession()
    {
        return request;
    }
}
