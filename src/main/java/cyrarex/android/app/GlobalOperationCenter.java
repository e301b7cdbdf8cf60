/*
 * Holds the registers that ActivityExtenderBridge.initialize() runs, in order, for each new
 * extender activity.
 */
package cyrarex.android.app;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cyrarex.android.activities.extenders.IActivityPredefinedProcessRegister;

/**
 * Operations applied to the whole application: the predefined process registers run for every new
 * extender activity.
 */
public class GlobalOperationCenter
{
    private final List<IActivityPredefinedProcessRegister> m_registers = new CopyOnWriteArrayList<IActivityPredefinedProcessRegister>();

    public void addActivityPredefinedProcessRegister(IActivityPredefinedProcessRegister register)
    {
        m_registers.add(register);
    }

    public List<IActivityPredefinedProcessRegister> getActivityPredefinedProcessRegisters()
    {
        // Returns the live list, not a copy; being copy-on-write, a register added while a loop
        // runs is seen only by later loops.
        return m_registers;
    }
}
