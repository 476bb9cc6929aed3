/*
 * Holds a copy of client settings passed to Kafka client constructors.
 */
package io.cydelor.karate.kafka;

import java.util.HashMap;
import java.util.Map;

public class ConfigMap extends HashMap<String, Object> {

    public ConfigMap(Map<String, Object> map) {
        super(map);
    }

}
