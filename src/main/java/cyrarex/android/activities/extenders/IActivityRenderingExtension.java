/*
 * Holds the rendering side of an extender activity: refresh and the render state, plus a
 * completion register that a render returns when it finishes after returning.
 */
package cyrarex.android.activities.extenders;

import java.util.ArrayList;
import java.util.List;

public interface IActivityRenderingExtension
{
    /** Renders again; false when a render is running and allowRenderWhenRendering() says no. */
    boolean refresh(IRenderTypeInfo renderTypeInfo);

    boolean isRendering();

    boolean allowRenderWhenRendering();

    IRenderTypeInfo getLatestRenderTypeInfo();

    /**
     * Returned by a render that goes on after it returns; the render calls reportCompleted() when done.
     */
    public static abstract class StatusListenerRegisterBase
    {
        private final List<Runnable> m_completedListeners = new ArrayList<Runnable>();
        /**
         * Once set it stays true, so every listener added later runs at once.
         */
        private boolean m_completed;

        /** The listener runs when the render is completed, at once if it already is. */
        public void addCompletedListener(Runnable listener)
        {
            if (m_completed)
            {
                listener.run();
            }
            else
            {
                m_completedListeners.add(listener);
            }
        }

        protected void reportCompleted()
        {
            // Set before the loop, so a listener added while the loop runs is run at once instead
            // of changing the list being iterated; a second call finds the list empty.
            m_completed = true;
            for (Runnable listener : m_completedListeners)
            {
                listener.run();
            }
            m_completedListeners.clear();
        }
    }
}
