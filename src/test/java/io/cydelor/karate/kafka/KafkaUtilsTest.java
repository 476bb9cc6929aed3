/*
 * Starts an in-process Kafka cluster with one combined broker and controller node, publishes its
 * address as the bootstrap.servers system property, and runs the kafka.feature Karate feature,
 * expecting no failures.
 */
package io.cydelor.karate.kafka;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.intuit.karate.Runner;

import org.apache.kafka.common.test.KafkaClusterTestKit;
import org.apache.kafka.common.test.TestKitNodes;
import org.junit.jupiter.api.Test;

class KafkaUtilsTest {

    @Test
    void feature() throws Exception {
        TestKitNodes nodes = new TestKitNodes.Builder().setCombined(true).setNumBrokerNodes(1).setNumControllerNodes(1).build();
        try (KafkaClusterTestKit kafka = new KafkaClusterTestKit.Builder(nodes).build()) {
            // format prepares the nodes' storage and must come before startup.
            kafka.format();
            kafka.startup();
            kafka.waitForReadyBrokers();
            System.setProperty("bootstrap.servers", kafka.bootstrapServers());
            assertEquals(0, Runner.path("classpath:kafka.feature").parallel(1).getFailCount());
        }
    }

}
