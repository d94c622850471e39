/*
 * Base dispatcher. limitedParallelism checks the count through j_2.a, then returns this same
 * dispatcher. X names the dispatcher by identity against Y_2.c's result.
 */
package kotlinx.coroutines;

public abstract class MainCoroutineDispatcher extends E_2 {
    @Override
    public E_2 limitedParallelism(int parallelism) {
        kotlinx.coroutines.internal.j_2.a(parallelism);
        return this;
    }

    protected final String X() {
        MainCoroutineDispatcher main = Y_2.c();
        // Returns "Dispatchers.Main" when this is exactly the instance Y_2.c returns,
        // "Dispatchers.Main.immediate" when it is that instance's W result, and null otherwise.
        if (this == main) {
            return "Dispatchers.Main";
        }
        MainCoroutineDispatcher immediate = null;
        // If W throws, immediate stays null, so only the first name can match.
        try {
            immediate = main.W();
        } catch (UnsupportedOperationException e) {
            // the main dispatcher has no immediate variant
        }
        if (this == immediate)
            return "Dispatchers.Main.immediate";
        return null;
    }

    public abstract MainCoroutineDispatcher W();
}
