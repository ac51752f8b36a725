// Stand-in de Fabric API : l'expéditeur de paquets passé à JOIN (le mod ne s'en sert pas).
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {}
