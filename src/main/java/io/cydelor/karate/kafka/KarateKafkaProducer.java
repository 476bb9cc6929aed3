/*
 * Sends records to Kafka with string keys and values serialized as Avro containers that carry
 * their schema.
 */
package io.cydelor.karate.kafka;

import io.cydelor.karate.avro.AvroUtils;

import org.apache.avro.generic.GenericRecord;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;

public class KarateKafkaProducer {

    private final KafkaProducer<String, GenericRecord> producer;

    public KarateKafkaProducer(ConfigMap config) {
        producer = new KafkaProducer<>(config, new StringSerializer(), (topic, record) -> AvroUtils.serialize(record));
    }

    public void send(ProducerRecord<String, GenericRecord> record) {
        try {
            // get() blocks until the send completes, so each call is synchronous and any failure
            // is rethrown as RuntimeException.
            producer.send(record).get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
