/*
 * Keeps the AdditionalIdentitiesDao given at construction; the Kotlin null check rejects a null
 * DAO, and the class has no other members.
 */
package max;

import kotlin.jvm.internal.Intrinsics;

/**
 * Repository for additional identities.
 */
public final class AdditionalIdentityRepository {
    public final AdditionalIdentitiesDao dao;

    public AdditionalIdentityRepository(AdditionalIdentitiesDao additionalIdentitiesDao) {
        Intrinsics.checkNotNullParameter(additionalIdentitiesDao, "additionalIdentitiesDao");
        this.dao = additionalIdentitiesDao;
    }
}
