/*
 * Thin logging facade: getLogger returns a debug-only LoggerWrapper backed by an SLF4J logger
 * named after the given class. Each call creates a new wrapper.
 */
package ru.ralledor.android.mytask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class L {

    private static class SLF4J implements LoggerWrapper{

        private final Logger logger;

        private SLF4J(Class c){
            logger = LoggerFactory.getLogger(c);
        }

        @Override
        public void debug(String data) {
            logger.debug(data);
        }
    }

    public static LoggerWrapper getLogger(Class c){
        return new SLF4J(c);
    }

    public interface LoggerWrapper{
        void debug(String data);
    }
}
