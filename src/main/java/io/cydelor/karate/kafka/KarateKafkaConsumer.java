/*
 * Collects Kafka messages published to a topic after listen is called, on a background thread, so
 * the caller can produce messages meanwhile. listen waits for partition metadata, assigns every
 * partition and moves to its end. The thread then polls, turning each record into a map of key,
 * string headers and Avro value decoded to JSON, and completes a future handed to the session.
 */
package io.cydelor.karate.kafka;

import com.intuit.karate.Json;

import io.cydelor.karate.avro.AvroUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.ByteArrayDeserializer;
import org.apache.kafka.common.serialization.StringDeserializer;

public class KarateKafkaConsumer {

    private final ConfigMap config;

    public KarateKafkaConsumer(ConfigMap config) {
        this.config = config;
    }

    /**
     * Starts at the topic's end; done when a poll brings nothing after records, or in ten seconds.
     */
    public KafkaSession listen(String topic, KafkaUtils utils) {
        KafkaConsumer<String, byte[]> consumer = new KafkaConsumer<>(config, new StringDeserializer(), new ByteArrayDeserializer());
        List<TopicPartition> partitions = List.of();
        // The loop has no delay or limit; it repeats until partitionsFor returns a non-empty list.
        while (partitions.isEmpty()) {
            partitions = consumer.partitionsFor(topic).stream().map(info -> new TopicPartition(topic, info.partition())).toList();
        }
        consumer.assign(partitions);
        consumer.seekToEnd(partitions);
        // seekToEnd is lazy; calling position resolves the end offsets now, so messages sent after
        // listen returns are not skipped by an end offset taken later.
        partitions.forEach(consumer::position);
        CompletableFuture<List> result = new CompletableFuture<>();
        new Thread(() -> {
            List<Map<String, Object>> list = new ArrayList<>();
            long end = System.currentTimeMillis() + 10000;
            try (consumer) {
                ConsumerRecords<String, byte[]> records;
                // Polling continues while a poll brings records, or while nothing is collected and
                // the deadline is open; records followed by an empty two-second poll end it.
                while (!(records = consumer.poll(Duration.ofSeconds(2))).isEmpty() || list.isEmpty() && System.currentTimeMillis() < end) {
                    for (ConsumerRecord<String, byte[]> record : records) {
                        Map<String, Object> map = new HashMap<>();
                        Map<String, String> headers = new HashMap<>();
                        // Header values are decoded with the platform default charset.
                        record.headers().forEach(h -> headers.put(h.key(), new String(h.value())));
                        map.put("key", record.key());
                        map.put("headers", headers);
                        // Each value must be a whole Avro container, as written by the producer's
                        // serializer.
                        map.put("value", Json.of(AvroUtils.toJson(record.value())).value());
                        list.add(map);
                    }
                }
                result.complete(list);
            } catch (Exception e) {
                result.completeExceptionally(e);
            }
        }).start();
        return new KafkaSession(topic, utils, result);
    }

}
