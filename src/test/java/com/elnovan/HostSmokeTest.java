package com.elnovan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class HostSmokeTest {
    @Test
    void refreshCommandListsTheBoard() {
        GuildTestHost host = new GuildTestHost();
        assertEquals(1, host.command(host.player, "/tensuraguild task refresh").size());
    }
}
