package com.fenvonia.ao.io.models.relations;

/**
 * Relationship type idents: TEAM and CLIENTGROUP hold a group of users, SALESCLIENT and
 * CLIENTGROUP are client relationships, COLLEAGUE is one to one.
 */
public class RelationshipTypes {

    public static final String TEAM = "TEAM";
    public static final String SALESCLIENT = "SALESCLIENT";
    public static final String CLIENTGROUP = "CLIENTGROUP";

    public static boolean isGroupRelation(String typeIdent) {
        return TEAM.equals(typeIdent) || CLIENTGROUP.equals(typeIdent);
    }

    public static boolean isClientRelation(String typeIdent) {
        return SALESCLIENT.equals(typeIdent) || CLIENTGROUP.equals(typeIdent);
    }
}
