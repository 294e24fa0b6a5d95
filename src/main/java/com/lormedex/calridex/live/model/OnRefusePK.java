package com.lormedex.calridex.live.model;

/** A PK or team battle invitation was refused (Gson model; the room passes it on whole). */
public class OnRefusePK {
}
