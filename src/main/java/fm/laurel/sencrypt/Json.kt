package fm.laurel.sencrypt

import kotlinx.serialization.json.Json

/** The Json used for everything the app stores; fields it does not know are skipped. */
val JSON = Json { ignoreUnknownKeys = true }
