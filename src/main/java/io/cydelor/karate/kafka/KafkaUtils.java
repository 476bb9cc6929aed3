/*
 * Builds a consumer and a producer from one configuration map and keeps a registry of Avro schemas
 * by name. listen opens a KafkaSession through the consumer. send turns arbitrary data into JSON
 * and converts it to a GenericRecord with a registered schema. It then attaches headers as bytes
 * and hands the record to the producer. A schema must be registered before any send that names it.
 */
package io.cydelor.karate.kafka;

import com.intuit.karate.FileUtils;
import com.intuit.karate.Json;
import com.intuit.karate.Logger;
import com.intuit.karate.core.ScenarioEngine;
import com.intuit.karate.resource.Resource;
import com.intuit.karate.resource.ResourceUtils;

import io.cydelor.karate.avro.AvroUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericRecord;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.header.internals.RecordHeaders;

public class KafkaUtils {

    private final KarateKafkaConsumer consumer;
    private final KarateKafkaProducer producer;
    private final Map<String, Schema> schemas = new HashMap();

    public KafkaUtils(Map<String, Object> map) {
        ConfigMap cfg = new ConfigMap(map);
        consumer = new KarateKafkaConsumer(cfg);
        producer = new KarateKafkaProducer(cfg);
    }

    public void schema(String name, String path) {
        // The path resolves against the working directory; registering again under the same name
        // replaces the earlier schema.
        Resource resource = ResourceUtils.getResource(FileUtils.WORKING_DIR, path);
        String text = FileUtils.toString(resource.getStream());
        Schema schema = AvroUtils.toSchema(text);
        schemas.put(name, schema);
    }

    public KafkaSession listen(String topic) {
        return consumer.listen(topic, this);
    }

    public static Logger logger() {
        return ScenarioEngine.get().logger;
    }

    public void send(String topic, String schemaName, Map<String, String> headers, String key, Object data) {
        String json = Json.of(data).toString();
        Schema schema = schemas.get(schemaName);
        // An unregistered or null schema name fails here, before anything reaches the producer.
        if(schema == null) {
            throw new RuntimeException("cannot find schema definition: " + schemaName);
        }
        GenericRecord gr = AvroUtils.fromJson(schema, json);
        RecordHeaders rh = new RecordHeaders();
        if(headers != null) {
            headers.forEach((k, v) -> {
                // Null header values are skipped, and the rest are encoded with the platform
                // default charset.
                if(v != null) {
                    rh.add(k, v.getBytes());
                }
            });
        }
        // The null partition leaves the choice of partition to the producer.
        ProducerRecord pr = new ProducerRecord(topic, null, key, gr, rh);
        logger().debug(">> kafka topic: {}, key: {}, schema: {}", topic, key, schemaName);
        logger().debug(">> headers: {}", headers == null ? null : Json.of(headers).toString());
        logger().debug(">> body: {}", json);
        producer.send(pr);
    }

}
