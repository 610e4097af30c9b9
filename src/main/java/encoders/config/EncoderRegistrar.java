package encoders.config;

import encoders.api.StructEncoder;

/**
 * Takes the encoder to use for a class; returns itself so registrations can be chained.
 */
public interface EncoderRegistrar {
    EncoderRegistrar register(Class clazz, StructEncoder encoder);
}
