// Stand-in for the Flutter engine's injector and asset loader: Flutter bundles a Dart asset in
// the apk under flutter_assets/.
package io.flutter

object FlutterInjector {
    fun instance() = this

    fun flutterLoader() = FlutterLoader
}

object FlutterLoader {
    fun getLookupKeyForAsset(asset: String) = "flutter_assets/$asset"
}
