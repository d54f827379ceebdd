// Stand-in for the host platform: an in-process queue. Consumers are named in mq/queues.properties;
// a message is delivered as a serialized copy in the caller's thread and stays queued until acked.
package kd.bos.mq;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import kd.bos.dataentity.serialization.SerializationUtils;

public class MessagePublisher {
    // message id -> {queue, serialized message}
    public static final Map<String, String[]> QUEUED = new LinkedHashMap<>();
    private static final Properties CONSUMERS = new Properties();
    private static int lastId;

    static {
        try (InputStream in = MessagePublisher.class.getResourceAsStream("/mq/queues.properties")) {
            CONSUMERS.load(in);
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public static synchronized void publish(String queue, Object message) {
        String messageId = queue + "-" + (++lastId);
        QUEUED.put(messageId, new String[]{queue, SerializationUtils.serializeToBase64(message)});
        deliver(messageId, false);
    }

    public static synchronized void redeliver() {
        for (String messageId : new ArrayList<>(QUEUED.keySet())) {
            deliver(messageId, true);
        }
    }

    private static void deliver(String messageId, boolean resend) {
        String[] queued = QUEUED.get(messageId);
        try {
            MessageConsumer consumer = (MessageConsumer) Class.forName(CONSUMERS.getProperty(queued[0])).newInstance();
            consumer.onMessage(SerializationUtils.deSerializeFromBase64(queued[1]), messageId, resend, QUEUED::remove);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
