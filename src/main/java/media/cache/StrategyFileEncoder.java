/*
 * A file encoder that can also report an encode strategy chosen from the given Options.
 */
package media.cache;

public interface StrategyFileEncoder extends FileEncoder {
    int getEncodeStrategy(Options options);
}
