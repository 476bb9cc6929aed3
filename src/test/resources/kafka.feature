Feature: Avro records sent to Kafka and collected

  Background:
    * def KafkaUtils = Java.type('io.cydelor.karate.kafka.KafkaUtils')
    * def kafka = new KafkaUtils({ 'bootstrap.servers': karate.properties['bootstrap.servers'] })
    * kafka.schema('user', 'classpath:user.avsc')

  Scenario: collect
    * def session = kafka.listen('users')
    * session.schema('user')
    * session.header('h', 'v')
    * session.key('k1')
    * session.send({ name: 'ann' })
    * session.key('k2')
    * session.send({ name: 'bob' })
    * match session.collect() == [{ key: 'k1', headers: { h: 'v' }, value: { name: 'ann' } }, { key: 'k2', headers: { h: 'v' }, value: { name: 'bob' } }]

  Scenario: unknown schema
    * def send = function(){ try { kafka.send('users', 'no', null, 'k', {}) } catch (e) { return e.message } }
    * match send() == 'cannot find schema definition: no'
