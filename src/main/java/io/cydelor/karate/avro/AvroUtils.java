/*
 * Converts Avro records between JSON text and the Avro object container format. fromJson parses
 * JSON against a given schema into a generic record. serialize writes that record into an
 * in-memory container that stores its own schema, so toJson needs no schema argument and
 * re-encodes the record as JSON.
 */
package io.cydelor.karate.avro;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.avro.Schema;
import org.apache.avro.file.DataFileStream;
import org.apache.avro.file.DataFileWriter;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.DecoderFactory;
import org.apache.avro.io.Encoder;
import org.apache.avro.io.EncoderFactory;

public class AvroUtils {

    public static Schema toSchema(String text) {
        return new Schema.Parser().parse(text);
    }

    public static GenericRecord fromJson(Schema schema, String json) {
        try {
            // A null reuse argument makes the reader build a new record; the JSON must follow
            // Avro's JSON encoding, where a non-null union value is wrapped in an object named by
            // its type.
            return new GenericDatumReader<GenericRecord>(schema).read(null, DecoderFactory.get().jsonDecoder(schema, json));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * One Avro object container with the writer schema; toJson reads it back.
     */
    public static byte[] serialize(GenericRecord record) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (DataFileWriter<GenericRecord> writer = new DataFileWriter<>(new GenericDatumWriter<>())) {
            // Closing the writer at the end of the try flushes the data block into out, so
            // toByteArray must run after the try and not inside it.
            writer.create(record.getSchema(), out).append(record);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    public static String toJson(byte[] bytes) throws IOException {
        // Only the first record in the container is decoded; any later records are ignored.
        GenericRecord record = new DataFileStream<>(new ByteArrayInputStream(bytes), new GenericDatumReader<GenericRecord>()).next();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Encoder encoder = EncoderFactory.get().jsonEncoder(record.getSchema(), out);
        new GenericDatumWriter<>(record.getSchema()).write(record, encoder);
        // The JSON encoder buffers its output, so without flush the returned string could be empty
        // or cut short.
        encoder.flush();
        return out.toString();
    }

}
