package com;

/**
 * Mutable static; a change applies to the next picker load.
 */
public class PanelUrl {
   // base URL of the panel (ends with /); the VPN picker appends vpns.php
   public static String _panelUrl = "https://panel.example/vpn/";
}
