/*
 * Binds one topic to a KafkaUtils instance and a pending list of consumed records. The schema, key
 * and header setters build up state, and each send hands that state to KafkaUtils.send. collect
 * blocks on the future.
 */
package io.cydelor.karate.kafka;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class KafkaSession {

    private final String topic;
    private final CompletableFuture<List> result;
    private final KafkaUtils utils;

    private String schemaName;
    private String key;
    /**
     * Insertion-ordered, so KafkaUtils adds the headers in the order they were set; headers(Map)
     * replaces this map wholesale.
     */
    private Map<String, String> headers = new LinkedHashMap();

    public KafkaSession(String topic, KafkaUtils utils, CompletableFuture<List> result) {
        this.topic = topic;
        this.utils = utils;
        this.result = result;
    }

    public List collect() {
        try {
            // Blocks until the future completes; any failure or interruption is rethrown as an
            // unchecked exception.
            List list = result.get();
            KafkaUtils.logger().debug("<< collect {}", list);
            return list;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void header(String key, String value) {
        // A null value deletes the header instead of storing a null entry.
        if (value == null) {
            headers.remove(key);
        } else {
            headers.put(key, value);
        }
    }

    public void headers(Map<String, String> headers) {
        this.headers = headers;
    }

    public void key(String key) {
        this.key = key;
    }

    public void schema(String schemaName) {
        this.schemaName = schemaName;
    }

    public void send(Object data) {
        utils.send(topic, schemaName, headers, key, data);
    }

}
