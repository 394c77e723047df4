/*
 * Produces random identifiers as 32-character uppercase hex strings by stripping hyphens from a
 * random UUID; main prints ten samples.
 */
package com.ixrovio.kidgame.util;

import java.util.UUID;

public class RandomUUID {
    public static void main(String[] args) {
        for (int i = 0; i < 10; i++) {
            System.out.println(getRandomUuid());
        }
    }

    public static String getRandomUuid() {
        return UUID.randomUUID().toString().replaceAll("-", "")
                .toUpperCase();
    }
}
