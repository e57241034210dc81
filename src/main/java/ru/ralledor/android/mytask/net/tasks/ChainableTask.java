/*
 * Lets a task receive the AsyncChain it should advance when done.
 */
package ru.ralledor.android.mytask.net.tasks;

public interface ChainableTask
{
    public void setChain(AsyncChain chain);
}
