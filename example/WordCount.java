/*
 * Shows a host program using a library through the provider. CounterFactory describes the library
 * and creates a WordCounter. The provider finds that factory through the services file named on
 * CounterFactory, so main never builds a WordCounter itself. main gets the instance from the
 * provider and counts the arguments, then reads the descriptor and the resource file lists, checks
 * that the instance is cached, and disposes it last.
 */
import com.syveno.generic.library.api.DisposableLibrary;
import com.syveno.generic.library.api.Library;
import com.syveno.generic.library.api.LibraryApplicationContext;
import com.syveno.generic.library.api.LibraryDescriptor;
import com.syveno.generic.library.api.LibraryFactory;
import com.syveno.generic.library.api.LibraryProvider;
import com.syveno.generic.library.api.LibraryProviderException;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/**
 * <p>An example host program: it registers a word counting library and uses it through the provider.</p>
 */
public class WordCount
{
    /** the library interface. */
    public interface Counter extends Library
    {
        /**
         * counts each distinct word.
         * @param aWords the words
         * @return the count of each word, in alphabetical order
         */
        Map<String, Integer> count(String[] aWords);
    }

    /** the factory, listed in META-INF/services/com.syveno.generic.library.api.LibraryFactory. */
    public static class CounterFactory extends LibraryFactory<Counter>
    {
        @Override
        public LibraryDescriptor<Counter> getLibraryDescriptor(LibraryApplicationContext aLibraryApplicationContext)
        {
            // The descriptor is read from wordcount.properties through the given context; the
            // descriptor tests show that a missing file makes this constructor throw a
            // RuntimeException.
            return new LibraryDescriptor<>(aLibraryApplicationContext, "wordcount.properties", Counter.class);
        }

        @Override
        public Counter createLibraryInstance(LibraryApplicationContext aLibraryApplicationContext)
        {
            // A new counter is made on every call; the provider tests show the provider keeping
            // the one it gets until it is disposed.
            return new WordCounter();
        }
    }

    /** the implementation, told of its disposal. */
    static class WordCounter implements Counter, DisposableLibrary
    {
        @Override
        public Map<String, Integer> count(String[] aWords)
        {
            // A TreeMap keeps its keys in natural String order, which gives the alphabetical order
            // the interface promises; for example, "b a B" gives {a=1, b=2}.
            Map<String, Integer> lCounts = new TreeMap<>();
            for (String lWord : aWords)
            {
                // Lowercasing before the merge folds case variants into one key; merge stores 1
                // for a new word and adds 1 through Integer::sum otherwise.
                lCounts.merge(lWord.toLowerCase(), 1, Integer::sum);
            }
            return lCounts;
        }

        @Override
        public void dispose()
        {
            // The provider calls this when main disposes the library, so "disposed" is the last
            // line printed.
            System.out.println("disposed");
        }
    }

    /**
     * counts the words given on the command line with the library.
     * @param aArguments the words
     * @throws LibraryProviderException when the library can't be loaded
     */
    public static void main(String[] aArguments) throws LibraryProviderException
    {
        LibraryProvider lProvider = LibraryProvider.getProvider();
        // The first call loads the library's native libraries and creates the instance, and throws
        // LibraryProviderException if either step fails.
        Counter lCounter = lProvider.getLibraryInstance(Counter.class);
        System.out.println("counts: " + lCounter.count(aArguments));
        LibraryDescriptor<?> lDescriptor = lProvider.getLibraryDescriptor(Counter.class);
        System.out.println("library: " + lDescriptor.getLibraryName() + " " + lDescriptor.getLibraryVersion());
        System.out.println("data files: " + Arrays.toString(lProvider.getLibraryDataFiles(Counter.class)));
        System.out.println("user files: " + Arrays.toString(lProvider.getLibraryUserFiles(Counter.class)));
        // This prints true because the provider returns its cached instance until
        // disposeLibraryInstance drops it.
        System.out.println("same instance: " + (lCounter == lProvider.getLibraryInstance(Counter.class)));
        // The cached instance is dropped, and because WordCounter is a DisposableLibrary its
        // dispose method is called.
        lProvider.disposeLibraryInstance(Counter.class);
    }
}
