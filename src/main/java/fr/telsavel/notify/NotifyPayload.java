package fr.telsavel.notify;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Custom-payload S→C transporté sur le canal {@code telsavel:notify}.
 *
 * <p>Wire format = un seul champ : la chaîne JSON complète de la notification.
 * Le client parse le JSON lui-même.
 *
 * <p>Exemple de JSON envoyé :
 * <pre>
 * {
 *   "kind": "SUCCESS" | "INFO" | "WARN" | "DANGER" | "STAFF"
 *         | "PURCHASE" | "TICKET" | "ADMIN" | "CONNECTION" | "ERROR" | "RESTART",
 *   "title": "Paiement reçu",
 *   "body":  "Tu as gagné 12 000₽ share 20%",
 *   "icon":  "credit-card",
 *   "durationMs": 10000,
 *   "at":    1747308000000
 * }
 * </pre>
 */
public final class NotifyPayload implements class_8710 {

    /** Identifiant unique du canal réseau. À garder en sync avec le client. */
    public static final class_2960 CHAN = class_2960.method_60654("telsavel:notify");
    public static final class_8710.class_9154<NotifyPayload> ID = new class_8710.class_9154<>(CHAN);

    /** Codec : un seul champ STRING — la sérialisation entière du JSON. */
    public static final class_9139<class_9129, NotifyPayload> CODEC =
        class_9139.method_56434(class_9135.field_48554, NotifyPayload::json, NotifyPayload::new);

    public final String json;

    public NotifyPayload(String json) {
        this.json = json == null ? "{}" : json;
    }

    public String json() {
        return json;
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
